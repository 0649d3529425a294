/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): visit plans,
 * routes, visits and work plans.
 * - v40VisitPlan/saveVisitPlan.do (deviceId, data = [{planCode, customerCodes, planName, date}])
 *   keeps or replaces each plan of that user; updateVisitPlan.do (planCode, customerCodes) changes
 *   a held plan's customers; deleteVisitPlan.do (planCode) drops it. Downlink "v40SyncVisitPlan",
 *   which the app takes as a whole new table, answers every plan the user holds
 *   ({id, code, planDate, customerCodes}).
 * - v40VisitRoute/saveVisitRoute.do and updateVisitRoute.do (routeCode, routeName, customerCodes)
 *   keep a route; deleteVisitRoute.do (routeCode: codes joined by ",") marks them deleted.
 *   Downlink "v40SyncVisitRoute" answers the routes changed since lastUpdateTime, with actionType
 *   "1" (held) or "3" (deleted).
 * - Uplink "visit" (start signType 0 / end 1 of a visit at a customer) is kept (SyncArea keeps
 *   every uplink); one without customer code, sign type or position is refused ("2"), an end
 *   without a start of the same visit_code too ("3"). Downlink "visitInfo" answers, per customer
 *   the user began a visit at since lastUpdateTime, the count of those visits (by visit_code) and
 *   the time the last one reached the server ({id, customerCode, visitCount, recentlyVisitTime,
 *   actionType "1"}).
 * - Work plans are the forms the app sent (mobile/upload.do, kept by MyWorkArea) holding a
 *   "v30_bd_work_plan.code" item. Downlink "workList" answers the user's work plans changed since
 *   lastUpdateTime ({id, code, plan_date (midnight millis of plan_time), name (its
 *   "v30_bd_work_plan.name", else the form's name), category (the form's module id), work_status, work_start_time, work_end_time, work_duration, actionType}).
 *   Uplink "workplan" (function 8800: {deviceId, workPlanItemCode, startTime, ..., endTime})
 *   starts (work_status 5) or ends (10, duration in hours) the plan of that code; uplink
 *   "workplanDel" ({deviceId, code: '["a","b"]'}) deletes the user's plans of those codes
 *   (actionType "3" in later downlinks); a code it does not hold is refused ("1").
 * - Downlink "syncSuperOrgsInfo" answers the colleagues (accounts of the same enterprise) a visit
 *   can be made with ({id, code, name, parentCode, orgName}).
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VisitArea {
	static final String PLANS = "v40SyncVisitPlan";
	static final String ROUTES = "v40SyncVisitRoute";
	private static final String WORK_STATES = "workplanState";

	private final Store store;

	VisitArea(StandInServer server) {
		this.store = server.store();
		server.handle("v40VisitPlan/saveVisitPlan.do", this::savePlans);
		server.handle("v40VisitPlan/updateVisitPlan.do", this::updatePlan);
		server.handle("v40VisitPlan/deleteVisitPlan.do", this::deletePlan);
		server.handle("v40VisitRoute/saveVisitRoute.do", this::saveRoute);
		server.handle("v40VisitRoute/updateVisitRoute.do", this::saveRoute);
		server.handle("v40VisitRoute/deleteVisitRoute.do", this::deleteRoutes);
		SyncArea sync = server.sync();
		sync.rowSource(PLANS, (user, since, req) -> store.rows(PLANS, user, 0));
		sync.uplinkType("visit", this::visit);
		sync.rowSource("visitInfo", this::visitInfo);
		sync.rowSource("workList", this::workPlans);
		sync.uplinkType("workplan", this::workRecord);
		sync.uplinkType("workplanDel", this::workPlanDelete);
		sync.rowSource("syncSuperOrgsInfo", this::colleagues);
	}

	// ---- 拜访计划 ----

	private Object savePlans(Request r) {
		String user = r.param("deviceId");
		JsonElement data;
		try {
			data = JsonParser.parseString(r.param("data"));
		} catch (RuntimeException e) {
			data = null;
		}
		if (user.isEmpty() || data == null || !data.isJsonArray()) {
			return StandInServer.result("2", "参数不全");
		}
		for (JsonElement e : data.getAsJsonArray()) {
			JsonObject p = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			String code = Request.str(p, "planCode");
			if (code.isEmpty() || SyncArea.since(Request.str(p, "date")) == 0) {
				return StandInServer.result("2", "参数不全");
			}
		}
		for (JsonElement e : data.getAsJsonArray()) {
			JsonObject p = e.getAsJsonObject();
			String code = Request.str(p, "planCode");
			Store.Row held = find(PLANS, user, code);
			JsonObject row = held != null ? held.data : new JsonObject();
			row.addProperty("id", code);
			row.addProperty("code", code);
			row.addProperty("planDate", Request.str(p, "date"));
			row.addProperty("customerCodes", Request.str(p, "customerCodes"));
			if (held == null) {
				store.addRow(PLANS, user, row);
			} else {
				held.time = store.tick();
			}
		}
		return StandInServer.result("0", "保存成功");
	}

	private Object updatePlan(Request r) {
		Store.Row held = find(PLANS, r.param("deviceId"), r.param("planCode"));
		if (held == null) {
			return StandInServer.result("1", "计划不存在");
		}
		held.data.addProperty("customerCodes", r.param("customerCodes"));
		held.time = store.tick();
		return StandInServer.result("0", "修改成功");
	}

	private Object deletePlan(Request r) {
		Store.Row held = find(PLANS, r.param("deviceId"), r.param("planCode"));
		if (held == null) {
			return StandInServer.result("1", "计划不存在");
		}
		list(PLANS).remove(held);
		return StandInServer.result("0", "删除成功");
	}

	// ---- 拜访线路 ----

	private Object saveRoute(Request r) {
		String user = r.param("deviceId");
		String code = r.param("routeCode");
		if (user.isEmpty() || code.isEmpty() || r.param("routeName").isEmpty()) {
			return StandInServer.result("2", "参数不全");
		}
		boolean update = r.path.endsWith("updateVisitRoute.do");
		Store.Row held = find(ROUTES, user, code);
		if (update && (held == null || "3".equals(Request.str(held.data, "actionType")))) {
			return StandInServer.result("1", "线路不存在");
		}
		JsonObject row = held != null ? held.data : new JsonObject();
		row.addProperty("id", code);
		row.addProperty("code", code);
		row.addProperty("name", r.param("routeName"));
		row.addProperty("customerCodes", r.param("customerCodes"));
		row.addProperty("actionType", "1");
		if (held == null) {
			store.addRow(ROUTES, user, row);
		} else {
			held.time = store.tick();
		}
		return StandInServer.result("0", "保存成功");
	}

	private Object deleteRoutes(Request r) {
		String user = r.param("deviceId");
		int deleted = 0;
		for (String code : r.param("routeCode").split(",")) {
			Store.Row held = find(ROUTES, user, code.trim());
			if (held != null && !"3".equals(Request.str(held.data, "actionType"))) {
				held.data.addProperty("actionType", "3");
				held.time = store.tick();
				deleted++;
			}
		}
		return deleted == 0 ? StandInServer.result("1", "线路不存在") : StandInServer.result("0", "删除成功");
	}

	// ---- 拜访 ----

	private Object visit(Request r) {
		JsonObject data = data(r);
		String signType = Request.str(data, "signType");
		if (Request.str(data, "code").isEmpty() || !("0".equals(signType) || "1".equals(signType))
				|| Request.str(data, "lat").isEmpty() || Request.str(data, "lng").isEmpty()) {
			return StandInServer.result("2", "参数不全");
		}
		if ("1".equals(signType) && start(Request.str(data, "deviceId"), Request.str(data, "visit_code")) == null) {
			return StandInServer.result("3", "没有对应的开始拜访");
		}
		return StandInServer.result("0", "0".equals(signType) ? "开始拜访" : "结束拜访");
	}

	/** 该用户以 visitCode 开始的拜访（上行），没有时为 null */
	private Store.Uplink start(String user, String visitCode) {
		for (Store.Uplink up : store.uplinks) {
			JsonObject d = uplinkData(up);
			if ("visit".equals(up.type) && user.equals(up.user) && "0".equals(Request.str(d, "signType"))
					&& !visitCode.isEmpty() && visitCode.equals(Request.str(d, "visit_code"))) {
				return up;
			}
		}
		return null;
	}

	private JsonArray visitInfo(String user, long since, JsonObject req) {
		// 按客户：开始过的拜访（visit_code 去重，重发的上行只算一次）与最近一次的时间
		Map<String, Map<String, Long>> byCustomer = new LinkedHashMap<String, Map<String, Long>>();
		for (Store.Uplink up : store.uplinks) {
			JsonObject d = uplinkData(up);
			if ("visit".equals(up.type) && user.equals(up.user) && "0".equals(Request.str(d, "signType"))
					&& !Request.str(d, "code").isEmpty()) {
				Map<String, Long> starts = byCustomer.computeIfAbsent(Request.str(d, "code"), k -> new LinkedHashMap<String, Long>());
				starts.putIfAbsent(Request.str(d, "visit_code"), up.time);
			}
		}
		JsonArray rows = new JsonArray();
		for (Map.Entry<String, Map<String, Long>> e : byCustomer.entrySet()) {
			long last = 0;
			for (long t : e.getValue().values()) {
				last = Math.max(last, t);
			}
			if (last > since) {
				JsonObject row = new JsonObject();
				row.addProperty("id", e.getKey());
				row.addProperty("customerCode", e.getKey());
				row.addProperty("visitCount", String.valueOf(e.getValue().size()));
				row.addProperty("recentlyVisitTime", String.valueOf(last));
				row.addProperty("actionType", "1");
				rows.add(row);
			}
		}
		return rows;
	}

	// ---- 工作计划 ----

	private JsonArray workPlans(String user, long since, JsonObject req) {
		JsonArray rows = new JsonArray();
		for (Store.Row form : list(MyWorkArea.FORM)) {
			if (!user.equals(form.user)) {
				continue;
			}
			Map<String, String> items = items(Request.str(form.data, "xml"));
			String code = items.get("v30_bd_work_plan.code");
			if (code == null || code.isEmpty()) {
				continue;
			}
			Store.Row state = find(WORK_STATES, user, code);
			if (Math.max(form.time, state == null ? 0 : state.time) <= since) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", code);
			row.addProperty("code", code);
			row.addProperty("plan_date", String.valueOf(midnight(items.get("v30_bd_work_plan.plan_time"))));
			String name = items.get("v30_bd_work_plan.name");
			row.addProperty("name", name == null || name.isEmpty() ? Request.str(form.data, "name") : name);
			row.addProperty("category", Request.str(form.data, "moduleId"));
			row.addProperty("work_status", "0");
			row.addProperty("work_duration", "0");
			row.addProperty("actionType", "1");
			if (state != null) {
				for (String key : state.data.keySet()) {
					row.add(key, state.data.get(key));
				}
			}
			rows.add(row);
		}
		return rows;
	}

	private Object workRecord(Request r) {
		JsonObject data = data(r);
		String user = Request.str(data, "deviceId");
		String code = Request.str(data, "workPlanItemCode");
		if (user.isEmpty() || code.isEmpty() || !holdsWorkPlan(user, code)) {
			return StandInServer.result("1", "工作计划不存在");
		}
		JsonObject state = workState(user, code);
		long start = SyncArea.since(Request.str(data, "startTime"));
		long end = SyncArea.since(Request.str(data, "endTime"));
		if (end > 0) {
			if (start == 0) {
				start = SyncArea.since(Request.str(state, "work_start_time"));
			}
			state.addProperty("work_status", "10");
			state.addProperty("work_end_time", String.valueOf(end));
			state.addProperty("work_duration", String.valueOf(Math.round((end - start) / 360000.0) / 10.0));
		} else {
			state.addProperty("work_status", "5");
		}
		if (start > 0) {
			state.addProperty("work_start_time", String.valueOf(start));
		}
		return StandInServer.result("0", end > 0 ? "结束工作" : "开始工作");
	}

	private Object workPlanDelete(Request r) {
		JsonObject data = data(r);
		String user = Request.str(data, "deviceId");
		String codes = Request.str(data, "code").trim();
		if (codes.startsWith("'") && codes.endsWith("'") && codes.length() > 1) {
			codes = codes.substring(1, codes.length() - 1);
		}
		JsonElement list;
		try {
			list = JsonParser.parseString(codes);
		} catch (RuntimeException e) {
			list = null;
		}
		if (user.isEmpty() || list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
			return StandInServer.result("2", "参数不全");
		}
		for (JsonElement e : list.getAsJsonArray()) {
			String code = e.getAsString();
			Store.Row state = find(WORK_STATES, user, code);
			if (!holdsWorkPlan(user, code) || (state != null && "3".equals(Request.str(state.data, "actionType")))) {
				return StandInServer.result("1", "工作计划不存在");
			}
		}
		for (JsonElement e : list.getAsJsonArray()) {
			workState(user, e.getAsString()).addProperty("actionType", "3");
		}
		return StandInServer.result("0", "删除成功");
	}

	private boolean holdsWorkPlan(String user, String code) {
		for (Store.Row form : list(MyWorkArea.FORM)) {
			if (user.equals(form.user) && code.equals(items(Request.str(form.data, "xml")).get("v30_bd_work_plan.code"))) {
				return true;
			}
		}
		return false;
	}

	/** 该计划的状态行（没有时新建），其时间记为现在 */
	private JsonObject workState(String user, String code) {
		Store.Row state = find(WORK_STATES, user, code);
		if (state == null) {
			JsonObject o = new JsonObject();
			o.addProperty("code", code);
			store.addRow(WORK_STATES, user, o);
			return o;
		}
		state.time = store.tick();
		return state.data;
	}

	// ---- 同行人员 ----

	private JsonArray colleagues(String user, long since, JsonObject req) {
		JsonArray rows = new JsonArray();
		Store.Account self = store.accounts.get(user);
		if (self == null || self.entCode == null) {
			return rows;
		}
		for (Store.Account a : store.accounts.values()) {
			if (a != self && self.entCode.equals(a.entCode)) {
				JsonObject row = new JsonObject();
				row.addProperty("id", a.account);
				row.addProperty("code", a.account);
				row.addProperty("name", a.name);
				row.addProperty("parentCode", a.entCode);
				row.addProperty("orgName", a.entName);
				rows.add(row);
			}
		}
		return rows;
	}

	// ---- 共用 ----

	private List<Store.Row> list(String type) {
		List<Store.Row> l = store.rows.get(type);
		if (l == null) {
			l = new ArrayList<Store.Row>();
			store.rows.put(type, l);
		}
		return l;
	}

	private Store.Row find(String type, String user, String code) {
		for (Store.Row row : list(type)) {
			if (user.equals(row.user) && code.equals(Request.str(row.data, "code"))) {
				return row;
			}
		}
		return null;
	}

	private static JsonObject data(Request r) {
		JsonElement data = Request.parseObject(r.param("uplinkStr")).get("data");
		return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
	}

	private static JsonObject uplinkData(Store.Uplink up) {
		JsonElement d;
		try {
			d = Request.parseObject(up.body).get("data");
		} catch (RuntimeException e) {
			d = null;
		}
		return d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
	}

	/** 表单XML中各项的 metadata_column_code -> value */
	private static Map<String, String> items(String xml) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		Document doc;
		try {
			doc = DocumentHelper.parseText(xml);
		} catch (Exception e) {
			return out;
		}
		collect(doc.getRootElement(), out);
		return out;
	}

	private static void collect(Element e, Map<String, String> out) {
		for (Iterator<?> it = e.elementIterator(); it.hasNext();) {
			Element item = (Element) it.next();
			String column = item.attributeValue("metadata_column_code");
			if (column != null && !column.isEmpty() && !out.containsKey(column)) {
				String value = item.attributeValue("value");
				out.put(column, value == null ? "" : value);
			}
			collect(item, out);
		}
	}

	/** 日期文本（yyyy-MM-dd，或 yyyy/MM/dd）当日零点的毫秒值，无法解析时为 0 */
	private static long midnight(String date) {
		if (date == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date.trim().replace('/', '-')).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
