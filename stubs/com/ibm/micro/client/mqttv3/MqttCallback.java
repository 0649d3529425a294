/*
 * Stand-in for IBM's MQTT v3 client (com.ibm.micro.client.mqttv3, not served on Maven Central):
 * MqttCallback, told by MqttClient of a lost connection, an arrived message and a completed
 * delivery.
 */
package com.ibm.micro.client.mqttv3;

public interface MqttCallback {
	void connectionLost(Throwable cause);

	void messageArrived(MqttTopic topic, MqttMessage message) throws Exception;

	void deliveryComplete(MqttDeliveryToken token);
}
