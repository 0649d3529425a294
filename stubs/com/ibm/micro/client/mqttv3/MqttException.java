/*
 * Stand-in for IBM's MQTT v3 client (com.ibm.micro.client.mqttv3, not served on Maven Central):
 * MqttException. The work is done by Eclipse Paho (org.eclipse.paho.client.mqttv3); this wraps
 * Paho's exception.
 */
package com.ibm.micro.client.mqttv3;

public class MqttException extends Exception {

	MqttException(org.eclipse.paho.client.mqttv3.MqttException cause) {
		super(cause.getMessage(), cause);
	}
}
