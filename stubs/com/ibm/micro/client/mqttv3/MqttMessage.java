/*
 * Stand-in for IBM's MQTT v3 client (com.ibm.micro.client.mqttv3, not served on Maven Central):
 * MqttMessage, which is Eclipse Paho's message (payload, QoS, retained flag).
 */
package com.ibm.micro.client.mqttv3;

public class MqttMessage extends org.eclipse.paho.client.mqttv3.MqttMessage {

	MqttMessage(org.eclipse.paho.client.mqttv3.MqttMessage message) {
		super(message.getPayload());
		setQos(message.getQos());
		setRetained(message.isRetained());
	}
}
