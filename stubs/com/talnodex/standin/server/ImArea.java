/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): the first
 * IM step of the sync, im/initImInfo.do (form field userImReqStr: {loginId, entCode}). It answers
 * the user's own IM login and, as friends, the accounts of the same enterprise it holds, the user
 * among them (the app finds its own name and code in that list);
 * groups are the rows of type "imGroup" the server holds for that user.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class ImArea {
	private final Store store;

	ImArea(StandInServer server) {
		this.store = server.store();
		server.handle("im/initImInfo.do", this::initImInfo);
	}

	private Object initImInfo(Request r) {
		JsonObject req = r.json("userImReqStr");
		String loginId = Request.str(req, "loginId");
		Store.Account self = store.accounts.get(loginId);
		JsonObject answer;
		JsonArray friends = new JsonArray();
		if (self != null) {
			answer = StandInServer.result("0", "");
			answer.addProperty("selfLoginId", self.account);
			answer.addProperty("selfPwd", self.imPassword);
			for (Store.Account a : store.accounts.values()) {
				if (a.entCode != null && a.entCode.equals(self.entCode)) {
					JsonObject f = new JsonObject();
					f.addProperty("login_id", a.account);
					f.addProperty("nick_name", a.name);
					f.addProperty("org_name", a.entName);
					f.addProperty("email", a.email);
					f.addProperty("tel_phone", a.account);
					f.addProperty("user_code", String.valueOf(a.id));
					friends.add(f);
				}
			}
		} else if (store.deviceImPasswords.containsKey(loginId)) {
			answer = StandInServer.result("0", "");
			answer.addProperty("selfLoginId", loginId);
			answer.addProperty("selfPwd", store.deviceImPasswords.get(loginId));
		} else {
			answer = StandInServer.result("2", "用户不存在");
		}
		answer.add("friends", friends);
		answer.add("groups", store.rows("imGroup", loginId, 0));
		return answer;
	}
}
