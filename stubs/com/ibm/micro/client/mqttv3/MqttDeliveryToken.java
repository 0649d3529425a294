/*
 * Stand-in for IBM's MQTT v3 client (com.ibm.micro.client.mqttv3, not served on Maven Central):
 * MqttDeliveryToken, the token of a published message, handed on from Eclipse Paho.
 */
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class MqttDeliveryToken {
	private final IMqttDeliveryToken token;

	MqttDeliveryToken(IMqttDeliveryToken token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "MqttDeliveryToken[messageId=" + token.getMessageId() + ", complete=" + token.isComplete() + "]";
	}
}
