/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): attendance
 * and location. Uplink type "chockingIn" (function 33: {type, data:{flag 0 sign-in / 1 sign-out,
 * lat, lng, address, poiName, desc, imageName, renderTime, deviceId, sign_in_place_acq |
 * sign_out_place_acq}}) is kept as a row of type "chockingIn" for that user; a record without
 * flag or position is refused ("2"). Uplink type "gps" ({type, data:{deviceId, locations:[{
 * longitude, latitude, locationTime, radius, locationType}]}}, sent by the timed location service)
 * keeps each position as a row of type "gps"; the answer carries how many were kept.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AttendanceArea {
	private final Store store;

	AttendanceArea(StandInServer server) {
		this.store = server.store();
		server.sync().uplinkType("chockingIn", this::attendance);
		server.sync().uplinkType("gps", this::positions);
	}

	private Object attendance(Request r) {
		JsonObject data = data(r);
		String flag = Request.str(data, "flag");
		if (!("0".equals(flag) || "1".equals(flag)) || Request.str(data, "lat").isEmpty()
				|| Request.str(data, "lng").isEmpty()) {
			return StandInServer.result("2", "参数不全");
		}
		JsonObject row = data.deepCopy();
		row.addProperty("receiveTime", String.valueOf(store.tick()));
		store.addRow("chockingIn", Request.str(data, "deviceId"), row);
		return StandInServer.result("0", "0".equals(flag) ? "签到成功" : "签退成功");
	}

	private Object positions(Request r) {
		JsonObject data = data(r);
		String user = Request.str(data, "deviceId");
		JsonElement list = data.get("locations");
		if (user.isEmpty() || list == null || !list.isJsonArray()) {
			return StandInServer.result("2", "参数不全");
		}
		int kept = 0;
		for (JsonElement e : list.getAsJsonArray()) {
			if (e.isJsonObject() && !Request.str(e.getAsJsonObject(), "longitude").isEmpty()
					&& !Request.str(e.getAsJsonObject(), "latitude").isEmpty()) {
				JsonObject row = e.getAsJsonObject().deepCopy();
				row.addProperty("receiveTime", String.valueOf(store.tick()));
				store.addRow("gps", user, row);
				kept++;
			}
		}
		JsonObject answer = StandInServer.result("0", "");
		answer.addProperty("count", kept);
		return answer;
	}

	private static JsonObject data(Request r) {
		JsonElement data = Request.parseObject(r.param("uplinkStr")).get("data");
		return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
	}
}
