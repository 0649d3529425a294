/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): applications
 * and approvals. Every request carries the form field userExamineReqStr: {deviceId, account,
 * entCode, obj}.
 * v40Examine/saveExamine.do (form, or multipart with the photos) keeps the application obj
 * {employee_code, code, type, flow, ...} in the flow state "0" (waiting); flow is the comma list of
 * the approvers' employee codes, in order. The photos are served back under
 * v40Examine/photo/<code>/<file>.
 * v40Examine/saveExamineFlow.do keeps one approver's reply obj {employee_code, ent_code, code,
 * examine_code, transfer_examine_code, state, remark, employeeName}: only the approver whose turn
 * it is may answer; "2" (transfer) puts transfer_examine_code into the flow right after him, "1"
 * from the last approver or "-1" from any ends the flow (state "1").
 * v40Examine/cancelExamine.do {employee_code, ent_code, examine_code}: the applicant withdraws an
 * application still in the flow (state "-1").
 * They answer {result "1"} when done, {result "0", desc} when refused.
 * Each change is pushed (PushArea) on approval/<deviceId> as {examineCode, type: the flow state}:
 * a new application to every approver of its flow, a reply or a withdrawal to the applicant (a
 * transfer also to the approver it names).
 * Downlink type syncApprovalInfo answers {examine: {lastUpdateTime, data}, examineFlow: {data}}:
 * the applications changed since lastUpdateTime that the user made or is an approver of, with all
 * their replies (tables v40_apply_info and v40_apply_process_info of the app).
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class ApprovalArea {
	private static final String PARAM = "userExamineReqStr";
	/** Store 中的行类型：申请单、审批回复 */
	static final String EXAMINE = "examine";
	static final String EXAMINE_FLOW = "examineFlow";

	private final StandInServer server;
	private final Store store;

	ApprovalArea(StandInServer server) {
		this.server = server;
		this.store = server.store();
		server.handle("v40Examine/saveExamine.do", this::saveExamine);
		server.handle("v40Examine/saveExamineFlow.do", this::saveExamineFlow);
		server.handle("v40Examine/cancelExamine.do", this::cancelExamine);
		server.sync().answerType("syncApprovalInfo", this::downlink);
	}

	private Object saveExamine(Request r) {
		JsonObject req = r.json(PARAM);
		JsonObject obj = req.has("obj") && req.get("obj").isJsonObject() ? req.getAsJsonObject("obj") : new JsonObject();
		String code = Request.str(obj, "code");
		if (code.isEmpty() || Request.str(obj, "employee_code").isEmpty()) {
			return StandInServer.result("0", "申请数据不完整");
		}
		Store.Row row = find(EXAMINE, "code", code);
		if (row != null) {
			// 离线重发的同一申请
			return StandInServer.result("1", "提交成功");
		}
		long now = store.tick();
		JsonObject data = obj.deepCopy();
		data.addProperty("ent_code", Request.str(req, "entCode"));
		data.addProperty("flow_state", "0");
		data.addProperty("createon", String.valueOf(now));
		data.addProperty("createby", Request.str(req, "deviceId"));
		data.addProperty("updateon", String.valueOf(now));
		Store.Account a = store.accounts.get(Request.str(req, "deviceId"));
		if (a != null) {
			data.addProperty("employeeName", a.name);
		}
		StringBuilder photo = new StringBuilder();
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			String name = r.fileNames.getOrDefault(f.getKey(), f.getKey());
			String path = "v40Examine/photo/" + code + "/" + name;
			final byte[] bytes = f.getValue();
			store.files.put(path, bytes);
			server.handle(path, request -> bytes);
			if (photo.length() > 0) {
				photo.append(';');
			}
			photo.append(StandInServer.SERVICE).append(path);
		}
		data.addProperty("photo", photo.toString());
		store.addRow(EXAMINE, null, data);
		for (String approver : flow(data)) {
			push(approver, data);
		}
		return StandInServer.result("1", "提交成功");
	}

	private Object saveExamineFlow(Request r) {
		JsonObject req = r.json(PARAM);
		JsonObject obj = req.has("obj") && req.get("obj").isJsonObject() ? req.getAsJsonObject("obj") : new JsonObject();
		Store.Row row = find(EXAMINE, "code", Request.str(obj, "examine_code"));
		if (row == null) {
			return StandInServer.result("0", "申请不存在");
		}
		JsonObject examine = row.data;
		if (!"0".equals(Request.str(examine, "flow_state"))) {
			return StandInServer.result("0", "该申请已结束");
		}
		if (find(EXAMINE_FLOW, "code", Request.str(obj, "code")) != null) {
			return StandInServer.result("1", "提交成功");
		}
		List<String> flow = flow(examine);
		int turn = replies(Request.str(examine, "code")).size();
		String approver = Request.str(obj, "employee_code");
		if (turn >= flow.size() || !flow.get(turn).equals(approver)) {
			return StandInServer.result("0", "不是当前审批人");
		}
		String state = Request.str(obj, "state");
		long now = store.tick();
		JsonObject reply = obj.deepCopy();
		reply.addProperty("createon", String.valueOf(now));
		reply.addProperty("createby", Request.str(req, "deviceId"));
		reply.addProperty("updateon", String.valueOf(now));
		if (Request.str(reply, "ent_code").isEmpty()) {
			reply.addProperty("ent_code", Request.str(req, "entCode"));
		}
		store.addRow(EXAMINE_FLOW, null, reply);
		String transfer = Request.str(obj, "transfer_examine_code");
		if ("2".equals(state) && !transfer.isEmpty()) {
			flow.add(turn + 1, transfer);
			examine.addProperty("flow", String.join(",", flow));
		} else if ("-1".equals(state) || ("1".equals(state) && turn == flow.size() - 1)) {
			examine.addProperty("flow_state", "1");
		}
		touch(row, now);
		push(Request.str(examine, "employee_code"), examine);
		if ("2".equals(state) && !transfer.isEmpty()) {
			push(transfer, examine);
		}
		return StandInServer.result("1", "提交成功");
	}

	private Object cancelExamine(Request r) {
		JsonObject obj = r.json(PARAM).getAsJsonObject("obj");
		Store.Row row = obj == null ? null : find(EXAMINE, "code", Request.str(obj, "examine_code"));
		if (row == null) {
			return StandInServer.result("0", "申请不存在");
		}
		if (!Request.str(row.data, "employee_code").equals(Request.str(obj, "employee_code"))) {
			return StandInServer.result("0", "只能撤销自己的申请");
		}
		if (!"0".equals(Request.str(row.data, "flow_state"))) {
			return StandInServer.result("0", "该申请已结束");
		}
		row.data.addProperty("flow_state", "-1");
		touch(row, store.tick());
		push(Request.str(row.data, "employee_code"), row.data);
		return StandInServer.result("1", "撤销成功");
	}

	/** downlinkReqStr {type: syncApprovalInfo, deviceId, lastUpdateTime} */
	private Object downlink(Request r) {
		JsonObject req = r.json("downlinkReqStr");
		Store.Account a = store.accounts.get(Request.str(req, "deviceId"));
		String me = a == null ? "" : a.account;
		long since = SyncArea.since(Request.str(req, "lastUpdateTime"));
		JsonArray examines = new JsonArray();
		JsonArray replies = new JsonArray();
		for (Store.Row row : rows(EXAMINE)) {
			boolean mine = me.equals(Request.str(row.data, "employee_code")) || flow(row.data).contains(me);
			if (mine && row.time > since) {
				examines.add(row.data.deepCopy());
				for (Store.Row reply : replies(Request.str(row.data, "code"))) {
					replies.add(reply.data.deepCopy());
				}
			}
		}
		String now = String.valueOf(store.tick());
		JsonObject examine = new JsonObject();
		examine.addProperty("lastUpdateTime", now);
		examine.add("data", examines);
		JsonObject examineFlow = new JsonObject();
		examineFlow.addProperty("lastUpdateTime", now);
		examineFlow.add("data", replies);
		JsonObject answer = new JsonObject();
		answer.add("examine", examine);
		answer.add("examineFlow", examineFlow);
		return answer;
	}

	/** 把申请的变动推送给该员工（编号为账号或其 id）登录的设备 */
	private void push(String employeeCode, JsonObject examine) {
		for (Store.Account a : store.accounts.values()) {
			if (a.account.equals(employeeCode) || String.valueOf(a.id).equals(employeeCode)) {
				JsonObject message = new JsonObject();
				message.addProperty("examineCode", Request.str(examine, "code"));
				message.addProperty("type", Request.str(examine, "flow_state"));
				PushArea.of(server).push(a, "approval", message);
			}
		}
	}

	private List<Store.Row> rows(String type) {
		List<Store.Row> list = store.rows.get(type);
		return list == null ? new ArrayList<Store.Row>() : list;
	}

	private Store.Row find(String type, String key, String value) {
		for (Store.Row row : rows(type)) {
			if (!value.isEmpty() && value.equals(Request.str(row.data, key))) {
				return row;
			}
		}
		return null;
	}

	/** 某申请的回复，按提交先后 */
	private List<Store.Row> replies(String examineCode) {
		List<Store.Row> out = new ArrayList<Store.Row>();
		for (Store.Row row : rows(EXAMINE_FLOW)) {
			if (examineCode.equals(Request.str(row.data, "examine_code"))) {
				out.add(row);
			}
		}
		return out;
	}

	/** 审批人编号，按审批顺序 */
	private static List<String> flow(JsonObject examine) {
		List<String> out = new ArrayList<String>();
		for (String s : Arrays.asList(Request.str(examine, "flow").split(","))) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static void touch(Store.Row row, long now) {
		row.time = now;
		row.data.addProperty("updateon", String.valueOf(now));
	}
}
