/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): the push
 * service's HTTP path. uplinkdata/callbackMessageStatus.do gets the states of pushed messages
 * as a JSON body {data: [{device_id, msg_status, msg_code, msg_type} ...]} and keeps it as an
 * uplink. (The pushes themselves go through an MQTT broker, which is not part of this server;
 * the push service's polling, downlinkdata/downlink.do type "usyncPush", is answered by SyncArea.)
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

class PushArea {
	private final Store store;

	PushArea(StandInServer server) {
		this.store = server.store();
		server.handle("uplinkdata/callbackMessageStatus.do", this::messageStatus);
	}

	private Object messageStatus(Request r) {
		Store.Uplink up = new Store.Uplink();
		up.time = store.tick();
		up.path = "uplinkdata/callbackMessageStatus.do";
		up.type = "msgStatus";
		up.body = r.body;
		JsonElement data = r.bodyJson().get("data");
		if (data != null && data.isJsonArray()) {
			JsonArray states = data.getAsJsonArray();
			if (states.size() > 0 && states.get(0).isJsonObject()) {
				up.user = Request.str(states.get(0).getAsJsonObject(), "device_id");
			}
		}
		store.uplinks.add(up);
		return StandInServer.result("0", "");
	}
}
