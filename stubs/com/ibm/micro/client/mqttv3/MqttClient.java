/*
 * Stand-in for IBM's MQTT v3 client (com.ibm.micro.client.mqttv3, not served on Maven Central):
 * MqttClient. It hands every call on to Eclipse Paho's synchronous MqttClient
 * (org.eclipse.paho.client.mqttv3 1.2.5) and turns Paho's callbacks and exceptions into this
 * package's types.
 */
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient {
	private final org.eclipse.paho.client.mqttv3.MqttClient client;

	/** A null persistence keeps in-flight messages in memory. */
	public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
		try {
			client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId,
					persistence != null ? persistence : new MemoryPersistence());
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void setCallback(final MqttCallback callback) {
		client.setCallback(callback == null ? null : new org.eclipse.paho.client.mqttv3.MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				callback.connectionLost(cause);
			}

			@Override
			public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
				callback.messageArrived(new MqttTopic(topic), new MqttMessage(message));
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				callback.deliveryComplete(new MqttDeliveryToken(token));
			}
		});
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void connect(MqttConnectOptions options) throws MqttException {
		try {
			client.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void subscribe(String[] topicFilters, int[] qos) throws MqttException {
		try {
			client.subscribe(topicFilters, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void disconnect() throws MqttException {
		try {
			client.disconnect();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}
}
