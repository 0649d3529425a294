/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): the
 * achievement and credit paths the first sync pulls from (integral/getAchievementInfo.do,
 * integral/getIntegralInfo.do) and the app pushes to (integral/addAchievement.do,
 * integral/addIntegralAndConDay.do), keyed by the user id the app sends as deviceId.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

class IntegralArea {
	private final Store store;

	IntegralArea(StandInServer server) {
		this.store = server.store();
		server.handle("integral/getAchievementInfo.do", this::getAchievements);
		server.handle("integral/addAchievement.do", this::addAchievement);
		server.handle("integral/getIntegralInfo.do", this::getIntegral);
		server.handle("integral/addIntegralAndConDay.do", this::addIntegral);
	}

	/** ?deviceId= -> {result:"0", data:[{achieveCode, achieveNumber, dayTime}]} */
	private Object getAchievements(Request r) {
		JsonArray data = new JsonArray();
		Map<String, JsonObject> held = store.achievements.get(r.param("deviceId"));
		if (held != null) {
			for (JsonObject o : held.values()) {
				data.add(o.deepCopy());
			}
		}
		JsonObject answer = StandInServer.result("0", "");
		answer.add("data", data);
		return answer;
	}

	/** ?deviceId=&achieveCode=&achieveNumber= */
	private Object addAchievement(Request r) {
		String user = r.param("deviceId");
		String code = r.param("achieveCode");
		if (user.isEmpty() || code.isEmpty()) {
			return StandInServer.result("2", "参数不全");
		}
		Map<String, JsonObject> held = store.achievements.get(user);
		if (held == null) {
			held = new LinkedHashMap<String, JsonObject>();
			store.achievements.put(user, held);
		}
		JsonObject o = new JsonObject();
		o.addProperty("achieveCode", code);
		o.addProperty("achieveNumber", r.param("achieveNumber"));
		o.addProperty("dayTime", String.valueOf(store.tick()));
		held.put(code, o);
		return StandInServer.result("0", "");
	}

	/** deviceId -> {result:"0", data:{integral, conDay, useDay}}（还没有记录的用户都为 0） */
	private Object getIntegral(Request r) {
		JsonObject held = store.integrals.get(r.param("deviceId"));
		if (held == null) {
			held = new JsonObject();
			held.addProperty("integral", 0);
			held.addProperty("conDay", 0);
			held.addProperty("useDay", 0);
		}
		JsonObject answer = StandInServer.result("0", "");
		answer.add("data", held.deepCopy());
		return answer;
	}

	/** deviceId, integral, conDay, useDay */
	private Object addIntegral(Request r) {
		String user = r.param("deviceId");
		if (user.isEmpty()) {
			return StandInServer.result("2", "参数不全");
		}
		JsonObject o = new JsonObject();
		o.addProperty("integral", (int) SyncArea.since(r.param("integral")));
		o.addProperty("conDay", (int) SyncArea.since(r.param("conDay")));
		o.addProperty("useDay", (int) SyncArea.since(r.param("useDay")));
		store.integrals.put(user, o);
		return StandInServer.result("0", "");
	}
}
