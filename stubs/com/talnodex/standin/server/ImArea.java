/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): the IM
 * paths, each with the form field userImReqStr ({loginId, entCode, ...}).
 *   im/initImInfo.do   the user's own IM login; as friends the accounts of the same enterprise
 *                      (the user among them: the app finds its own name and code there); the
 *                      groups naming the user, each with the user's own settings (group_info)
 *                      where the user set any.
 *   im/getUserInfo.do  one account as a friend entry.
 *   im/createGroup.do, im/editGroup.do (rename, add or remove members, leave, dissolve),
 *   im/getGroupInfo.do the groups the server holds. Each enterprise also has its direct group
 *                      (type 2, fixed members: its accounts), kept up to date at initImInfo.
 *   im/setTopGroup.do, im/setNoDisturbing.do, im/setReceiveWorkState.do,
 *   im/setIsShowGroupMemberName.do   one flag of the user's settings of a group ({imGroupId,
 *                      state 1 / -1}); the answer carries updateon.
 * A group is also written for the IM service (the Easemob stand-in) as groups/<im_group_Id>.json
 * ({groupName, owner, members}) in the directory of the system property easemob.standin.dir,
 * and deleted there when dissolved; without that property the IM service does not see the groups.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class ImArea {
	private static final String PARAM = "userImReqStr";
	/** 自建群 */
	private static final int TYPE_OWN = 0;
	/** 直属群（系统默认群） */
	private static final int TYPE_DIRECT = 2;

	private final Store store;

	ImArea(StandInServer server) {
		this.store = server.store();
		server.handle("im/initImInfo.do", this::initImInfo);
		server.handle("im/getUserInfo.do", this::getUserInfo);
		server.handle("im/createGroup.do", this::createGroup);
		server.handle("im/editGroup.do", this::editGroup);
		server.handle("im/getGroupInfo.do", this::getGroupInfo);
		server.handle("im/setTopGroup.do", r -> setFlag(r, "is_top", 1));
		server.handle("im/setNoDisturbing.do", r -> setFlag(r, "is_nodisturbing", -1));
		server.handle("im/setReceiveWorkState.do", r -> setFlag(r, "receive_work_state", 1));
		server.handle("im/setIsShowGroupMemberName.do", r -> setFlag(r, "is_show_group_memuser_name", 1));
	}

	private Object initImInfo(Request r) {
		JsonObject req = r.json(PARAM);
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
					friends.add(friendOf(a));
				}
			}
			updateDirectGroup(self);
		} else if (store.deviceImPasswords.containsKey(loginId)) {
			answer = StandInServer.result("0", "");
			answer.addProperty("selfLoginId", loginId);
			answer.addProperty("selfPwd", store.deviceImPasswords.get(loginId));
		} else {
			answer = StandInServer.result("2", "用户不存在");
		}
		answer.add("friends", friends);
		JsonArray groups = new JsonArray();
		for (JsonObject g : store.imGroups.values()) {
			if (memberIds(g).contains(loginId)) {
				groups.add(answerOf(g, loginId));
			}
		}
		answer.add("groups", groups);
		return answer;
	}

	private Object getUserInfo(Request r) {
		Store.Account a = store.accounts.get(Request.str(r.json(PARAM), "loginId"));
		if (a == null) {
			return StandInServer.result("2", "用户不存在");
		}
		return friendOf(a);
	}

	/** {loginId, entCode, groupMembers "a,b,", groupName}: 新群, 创建者为群主和管理员 */
	private Object createGroup(Request r) {
		JsonObject req = r.json(PARAM);
		String loginId = Request.str(req, "loginId");
		Set<String> members = new LinkedHashSet<String>();
		members.add(loginId);
		members.addAll(split(Request.str(req, "groupMembers")));
		long now = store.tick();
		JsonObject g = new JsonObject();
		g.addProperty("im_group_Id", String.valueOf(now));
		g.addProperty("group_name", Request.str(req, "groupName"));
		g.addProperty("group_image", "");
		g.addProperty("desc", "");
		g.addProperty("type", TYPE_OWN);
		g.addProperty("members", "");
		g.addProperty("non_fixed_members", join(members));
		g.addProperty("createon", now);
		g.addProperty("updateon", now);
		JsonArray owners = new JsonArray();
		owners.add(owner(loginId, 0));
		owners.add(owner(loginId, 1));
		g.add("ownerList", owners);
		g.addProperty("entCode", Request.str(req, "entCode"));
		store.imGroups.put(Request.str(g, "im_group_Id"), g);
		writeImGroup(g);
		return answerOf(g, loginId);
	}

	/**
	 * {loginId, imGroupId} with groupName (rename), or isUpdateMember "1" with addMembers or
	 * removeMembers ("a,b,"; removing oneself leaves the group), or isUpdateMember "-1"
	 * (dissolve, by the group's creator or a manager only).
	 */
	private Object editGroup(Request r) {
		JsonObject req = r.json(PARAM);
		String loginId = Request.str(req, "loginId");
		JsonObject g = group(Request.str(req, "imGroupId"));
		String id = Request.str(g, "im_group_Id");
		if ("-1".equals(Request.str(req, "isUpdateMember"))) {
			if (!isOwner(g, loginId)) {
				throw new IllegalStateException("只有群主或管理员可以解散群组");
			}
			store.imGroups.remove(id);
			store.imGroupSettings.keySet().removeIf(k -> k.endsWith("/" + id));
			deleteImGroup(id);
			return StandInServer.result("0", "");
		}
		if (req.has("groupName")) {
			g.addProperty("group_name", Request.str(req, "groupName"));
		}
		Set<String> nonFixed = new LinkedHashSet<String>(split(Request.str(g, "non_fixed_members")));
		nonFixed.addAll(split(Request.str(req, "addMembers")));
		nonFixed.removeAll(split(Request.str(req, "removeMembers")));
		g.addProperty("non_fixed_members", join(nonFixed));
		long now = store.tick();
		g.addProperty("updateon", now);
		writeImGroup(g);
		JsonObject answer = StandInServer.result("0", "");
		answer.addProperty("updateon", now);
		return answer;
	}

	/** {loginId, imGroupId}: 该群及该用户的群设置；不在群中时为空对象 */
	private Object getGroupInfo(Request r) {
		JsonObject req = r.json(PARAM);
		String loginId = Request.str(req, "loginId");
		JsonObject g = store.imGroups.get(Request.str(req, "imGroupId"));
		if (g == null || !memberIds(g).contains(loginId)) {
			return new JsonObject();
		}
		return answerOf(g, loginId);
	}

	/** {loginId, imGroupId, state}: the flag is true when state equals whenTrue */
	private Object setFlag(Request r, String flag, int whenTrue) {
		JsonObject req = r.json(PARAM);
		String loginId = Request.str(req, "loginId");
		String id = Request.str(group(Request.str(req, "imGroupId")), "im_group_Id");
		String key = loginId + "/" + id;
		JsonObject settings = store.imGroupSettings.get(key);
		if (settings == null) {
			settings = new JsonObject();
			settings.addProperty("im_group_id", id);
			store.imGroupSettings.put(key, settings);
		}
		long now = store.tick();
		boolean on = String.valueOf(whenTrue).equals(Request.str(req, "state"));
		settings.addProperty(flag, on);
		if ("is_top".equals(flag)) {
			settings.addProperty("top_updateon", now);
		}
		settings.addProperty("updateon", now);
		JsonObject answer = StandInServer.result("0", "");
		answer.addProperty("updateon", now);
		return answer;
	}

	// ------------------------------------------------------------------ groups

	/** 企业的直属群：其成员为该企业的全部账号 */
	private void updateDirectGroup(Store.Account self) {
		if (self.entCode == null || self.entCode.isEmpty()) {
			return;
		}
		Set<String> members = new LinkedHashSet<String>();
		for (Store.Account a : store.accounts.values()) {
			if (self.entCode.equals(a.entCode)) {
				members.add(a.account);
			}
		}
		String id = "D" + self.entCode;
		JsonObject g = store.imGroups.get(id);
		long now;
		if (g == null) {
			now = store.tick();
			g = new JsonObject();
			g.addProperty("im_group_Id", id);
			g.addProperty("group_name", self.entName);
			g.addProperty("group_image", "");
			g.addProperty("desc", "");
			g.addProperty("type", TYPE_DIRECT);
			g.addProperty("non_fixed_members", "");
			g.addProperty("createon", now);
			g.add("ownerList", new JsonArray());
			g.addProperty("entCode", self.entCode);
			store.imGroups.put(id, g);
		} else if (join(members).equals(Request.str(g, "members"))) {
			return;
		} else {
			now = store.tick();
		}
		g.addProperty("members", join(members));
		g.addProperty("updateon", now);
		writeImGroup(g);
	}

	private JsonObject group(String id) {
		JsonObject g = store.imGroups.get(id);
		if (g == null) {
			throw new IllegalArgumentException("群组不存在: " + id);
		}
		return g;
	}

	/** 给用户的群：不含内部字段，带该用户的群设置（设置过时） */
	private JsonObject answerOf(JsonObject g, String loginId) {
		JsonObject answer = g.deepCopy();
		answer.remove("entCode");
		JsonObject settings = store.imGroupSettings.get(loginId + "/" + Request.str(g, "im_group_Id"));
		if (settings != null) {
			answer.add("group_info", settings.deepCopy());
		}
		return answer;
	}

	private static boolean isOwner(JsonObject g, String loginId) {
		JsonElement owners = g.get("ownerList");
		if (owners != null && owners.isJsonArray()) {
			for (JsonElement o : owners.getAsJsonArray()) {
				if (loginId.equals(Request.str(o.getAsJsonObject(), "owner_id"))) {
					return true;
				}
			}
		}
		return false;
	}

	private static String creatorOf(JsonObject g) {
		JsonElement owners = g.get("ownerList");
		if (owners != null && owners.isJsonArray()) {
			for (JsonElement o : owners.getAsJsonArray()) {
				if ("0".equals(Request.str(o.getAsJsonObject(), "type"))) {
					return Request.str(o.getAsJsonObject(), "owner_id");
				}
			}
		}
		return "";
	}

	private static JsonObject owner(String loginId, int type) {
		JsonObject o = new JsonObject();
		o.addProperty("owner_id", loginId);
		o.addProperty("type", type);
		return o;
	}

	/** 固定成员和非固定成员 */
	private static Set<String> memberIds(JsonObject g) {
		Set<String> ids = new LinkedHashSet<String>(split(Request.str(g, "members")));
		ids.addAll(split(Request.str(g, "non_fixed_members")));
		return ids;
	}

	private static List<String> split(String ids) {
		List<String> list = new ArrayList<String>();
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				list.add(id.trim());
			}
		}
		return list;
	}

	/** "a,b," */
	private static String join(Set<String> ids) {
		StringBuilder s = new StringBuilder();
		for (String id : ids) {
			s.append(id).append(',');
		}
		return s.toString();
	}

	private static JsonObject friendOf(Store.Account a) {
		JsonObject f = new JsonObject();
		f.addProperty("login_id", a.account);
		f.addProperty("nick_name", a.name);
		f.addProperty("org_name", a.entName);
		f.addProperty("email", a.email);
		f.addProperty("tel_phone", a.account);
		f.addProperty("user_code", a.account);
		return f;
	}

	// ------------------------------------------------------------------ the IM service's copy

	private static File imGroupsDir() {
		String dir = System.getProperty("easemob.standin.dir");
		return dir == null || dir.isEmpty() ? null : new File(dir, "groups");
	}

	private static void writeImGroup(JsonObject g) {
		File dir = imGroupsDir();
		if (dir == null) {
			return;
		}
		JsonObject f = new JsonObject();
		f.addProperty("groupName", Request.str(g, "group_name"));
		f.addProperty("owner", creatorOf(g));
		JsonArray members = new JsonArray();
		for (String id : memberIds(g)) {
			members.add(id);
		}
		f.add("members", members);
		String id = Request.str(g, "im_group_Id");
		try {
			dir.mkdirs();
			File tmp = new File(dir, id + ".json.tmp");
			Files.write(tmp.toPath(), f.toString().getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), new File(dir, id + ".json").toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			StandInServer.log("cannot write IM group " + id + ": " + e);
		}
	}

	private static void deleteImGroup(String id) {
		File dir = imGroupsDir();
		if (dir != null && !new File(dir, id + ".json").delete()) {
			StandInServer.log("IM group " + id + " had no file in " + dir);
		}
	}
}
