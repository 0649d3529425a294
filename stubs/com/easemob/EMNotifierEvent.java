/*
 * Stand-in for the Easemob IM SDK (com.easemob, not served on Maven Central): one event for an
 * EMEventListener, a new chat message or a new command message (the EMMessage is its data).
 */
package com.easemob;

public class EMNotifierEvent {
	public enum Event {
		EventNewMessage, EventNewCMDMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
