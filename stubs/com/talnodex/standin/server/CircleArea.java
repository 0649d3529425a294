/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): the work
 * circle, warnings, order and promotion records, photo messages and the work diary.
 *
 * Work circle (form field userImReqStr, JSON):
 * - im/sendCircleMessage.do {loginId, entCode, text, id} with the photos as file parts keeps a post
 *   (Store rows of type "circle", each {id, login_id, ent_code, text, type "0", images, createon,
 *   updateon, content_type, innerMessage}); its photos are served back under im/circle/<id>/.
 * - im/getCircleMessage.do {createon, loginId, entCode, pageSize, handStyle 1 refresh / 2 more
 *   [, queryUserId]} answers the posts of that enterprise (of one person with queryUserId), newest
 *   first: newer than createon (the newest page when it is 0) or older than it, at most pageSize.
 * - im/getCommentCircleMessage.do {loginId, entCode, jsonArray: ["{updateon, circleId}", ...]}
 *   answers [{circleId, data: [likes and comments]}] for the posts it holds.
 * - im/commentCircleMessage.do {commentLoginId, type 1 like / 2 comment / 3 reply / 4 cancel the
 *   like, text, id, entCode, commentId, areCommentId} changes the post's likes and comments.
 *
 * Warnings (downlinkdata/downlink.do, downlinkReqStr; people are the codes of the
 * organization rows "uSyncOrganization" {code, deviceId, name}, a device without a row is its own
 * code):
 * - type warningSender, noticeType 1 issues a warning {id, deviceId, content, grayRange,
 *   pointType, warningType 0 location / 1 visit, responseType, data: [{code, isReceiver}]};
 *   noticeType 2 is a receiver's reply to warning id.
 *   Both are pushed (PushArea) on warning/<deviceId>: a warning to each receiver {noticeType "1", id,
 *   code (a number of its own per receiver, kept as its msgCode), title, content, sendTime,
 *   reponseType, pointType, grayRange, messageSender, messageSenderName, isReceiver}, a reply to
 *   the issuer {noticeType "2", id, content, sendTime, messageSender}.
 * - type issueNotice answers the warnings the user issued with the receivers and their replies;
 *   type acceptNotice (noticeType "2") the warnings the user received, with the user's reply.
 *
 * Records built from the forms the server holds (MyWorkArea, mobile/upload.do):
 * - type order: the user's order forms (module 41): {id, code (customer), state, createTime,
 *   orderNum (the form's code)}.
 * - type promRequest: the promotion applications (module 51) {id, code, state, createTime,
 *   promotionNum}; type promExecute: those running today {id, code, state, startTime, endTime,
 *   comment, goods, isexcute "1" once an execution form (module 52) names it, promotionNum}.
 * - mobile/getDetailInformation.do (deviceId, kind orderDetail / promotionDetail, code) answers
 *   that form as the detail XML the app reads: each item with its type, value (its label) and
 *   text (what was entered); a list (the order's products) by its rows, a product row's text the
 *   product's code (the row sends the code, then its echoed fields).
 *
 * Uplinks (uplinkdata/uplink.do, which keeps every uplink): type photograph (a photo message with
 * its photos) and daily (a work diary entry) are answered with the record the server keeps; a
 * photo message also appears in the work circle as a card of type "6" (the form ImageUploader
 * posts to the IM group), its photos served under circle/photo/.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CircleArea {
	static final String CIRCLE = "circle";
	static final String WARNING = "warning";
	static final String ORGANIZATION = "uSyncOrganization";
	private static final String SUBMITTED = "已提交";
	private static final String SEP = "@!$";

	private final StandInServer server;
	private final Store store;

	CircleArea(StandInServer server) {
		this.server = server;
		this.store = server.store();
		server.handle("im/sendCircleMessage.do", this::send);
		server.handle("im/getCircleMessage.do", this::feed);
		server.handle("im/getCommentCircleMessage.do", this::comments);
		server.handle("im/commentCircleMessage.do", this::comment);
		server.handle("mobile/getDetailInformation.do", this::detail);
		SyncArea sync = server.sync();
		sync.answerType("warningSender", this::warningSender);
		sync.answerType("issueNotice", this::issued);
		sync.answerType("acceptNotice", this::received);
		sync.rowSource("order", (user, since, req) -> records(user, "41", false));
		sync.rowSource("promRequest", (user, since, req) -> records(user, "51", false));
		sync.rowSource("promExecute", (user, since, req) -> records(user, "51", true));
		sync.uplinkType("photograph", this::kept);
		sync.uplinkType("daily", this::kept);
	}

	// ---------------------------------------------------------------- 工作圈

	private Object send(Request r) {
		JsonObject req = r.json("userImReqStr");
		String id = Request.str(req, "id");
		if (post(id) != null) {
			// 离线重发的同一条
			return StandInServer.result("0", "发送成功");
		}
		StringBuilder images = new StringBuilder();
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			String path = "im/circle/" + id + "/" + r.fileNames.getOrDefault(f.getKey(), f.getKey());
			store.files.put(path, f.getValue());
			server.handle(path, request -> store.files.get(path));
			if (images.length() > 0) {
				images.append(';');
			}
			images.append(StandInServer.SERVICE).append(path);
		}
		long now = store.tick();
		JsonObject p = new JsonObject();
		p.addProperty("id", id);
		p.addProperty("login_id", Request.str(req, "loginId"));
		p.addProperty("ent_code", Request.str(req, "entCode"));
		p.addProperty("text", Request.str(req, "text"));
		p.addProperty("type", "0");
		p.addProperty("content_type", 0);
		p.addProperty("images", images.toString());
		p.addProperty("createon", now);
		p.addProperty("updateon", now);
		p.add("innerMessage", new JsonArray());
		store.addRow(CIRCLE, null, p);
		return StandInServer.result("0", "发送成功");
	}

	private Object feed(Request r) {
		JsonObject req = r.json("userImReqStr");
		long createon = SyncArea.since(Request.str(req, "createon"));
		boolean more = "2".equals(Request.str(req, "handStyle"));
		int pageSize = (int) SyncArea.since(Request.str(req, "pageSize"));
		String ent = Request.str(req, "entCode");
		String person = Request.str(req, "queryUserId");
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonElement e : store.rows(CIRCLE, null, 0)) {
			JsonObject p = e.getAsJsonObject();
			long t = p.get("createon").getAsLong();
			boolean inPage = more ? t < createon : (createon == 0 || t > createon);
			if (ent.equals(Request.str(p, "ent_code")) && (person.isEmpty() || person.equals(Request.str(p, "login_id")))
					&& inPage) {
				posts.add(p);
			}
		}
		posts.sort((a, b) -> Long.compare(b.get("createon").getAsLong(), a.get("createon").getAsLong()));
		JsonArray out = new JsonArray();
		for (int i = 0; i < posts.size() && (pageSize <= 0 || i < pageSize); i++) {
			out.add(posts.get(i));
		}
		return out;
	}

	private Object comments(Request r) {
		JsonObject req = r.json("userImReqStr");
		JsonArray out = new JsonArray();
		JsonElement asked = req.get("jsonArray");
		if (asked == null || !asked.isJsonArray()) {
			return out;
		}
		for (JsonElement e : asked.getAsJsonArray()) {
			JsonElement one = e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()) : e;
			String id = one.isJsonObject() ? Request.str(one.getAsJsonObject(), "circleId") : "";
			JsonObject p = post(id);
			if (p != null) {
				JsonObject answer = new JsonObject();
				answer.addProperty("circleId", id);
				answer.add("data", p.get("innerMessage").deepCopy());
				out.add(answer);
			}
		}
		return out;
	}

	private Object comment(Request r) {
		JsonObject req = r.json("userImReqStr");
		JsonObject p = post(Request.str(req, "id"));
		if (p == null) {
			return StandInServer.result("1", "该消息不存在");
		}
		String who = Request.str(req, "commentLoginId");
		String type = Request.str(req, "type");
		JsonArray inner = p.getAsJsonArray("innerMessage");
		if ("4".equals(type)) {
			String likeId = Request.str(req, "areCommentId");
			for (int i = inner.size() - 1; i >= 0; i--) {
				JsonObject c = inner.get(i).getAsJsonObject();
				if ("1".equals(Request.str(c, "type")) && (who.equals(Request.str(c, "login_id")) || likeId.equals(Request.str(c, "id")))) {
					inner.remove(i);
				}
			}
		} else if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
			String commentId = Request.str(req, "commentId");
			for (JsonElement e : inner) {
				if (!commentId.isEmpty() && commentId.equals(Request.str(e.getAsJsonObject(), "id"))) {
					// 离线重发的同一条
					return StandInServer.result("0", "成功");
				}
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", commentId);
			c.addProperty("login_id", who);
			c.addProperty("type", type);
			c.addProperty("comment", "1".equals(type) ? "" : Request.str(req, "text"));
			c.addProperty("createon", store.tick());
			if ("3".equals(type)) {
				c.addProperty("are_comment_id", Request.str(req, "areCommentId"));
			}
			inner.add(c);
		} else {
			return StandInServer.result("1", "未知的类型");
		}
		p.addProperty("updateon", store.tick());
		return StandInServer.result("0", "成功");
	}

	/** 服务器持有的那条工作圈消息本身（可修改），没有时为 null */
	private JsonObject post(String id) {
		List<Store.Row> list = store.rows.get(CIRCLE);
		if (list != null && !id.isEmpty()) {
			for (Store.Row row : list) {
				if (id.equals(Request.str(row.data, "id"))) {
					return row.data;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 预警

	private Object warningSender(Request r) {
		JsonObject req = r.json("downlinkReqStr");
		String id = Request.str(req, "id");
		String device = Request.str(req, "deviceId");
		JsonObject w = warning(id);
		if ("2".equals(Request.str(req, "noticeType"))) {
			if (w == null) {
				return StandInServer.result("1", "该警告不存在");
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("code", codeOf(device));
			reply.addProperty("content", Request.str(req, "content"));
			reply.addProperty("createon", String.valueOf(store.tick()));
			JsonArray replies = w.getAsJsonArray("replies");
			for (int i = replies.size() - 1; i >= 0; i--) {
				if (codeOf(device).equals(Request.str(replies.get(i).getAsJsonObject(), "code"))) {
					replies.remove(i);
				}
			}
			replies.add(reply);
			JsonObject message = new JsonObject();
			message.addProperty("noticeType", "2");
			message.addProperty("id", id);
			message.addProperty("content", Request.str(reply, "content"));
			message.addProperty("sendTime", Request.str(reply, "createon"));
			message.addProperty("messageSender", codeOf(device));
			PushArea.of(server).push(store.accounts.get(accountOf(Request.str(w, "sender"))), WARNING, message);
			return StandInServer.result("0", "回复成功");
		}
		if (w != null) {
			return StandInServer.result("0", "下发成功");
		}
		w = new JsonObject();
		w.addProperty("id", id);
		w.addProperty("sender", codeOf(device));
		w.addProperty("content", Request.str(req, "content"));
		w.addProperty("grayRange", Request.str(req, "grayRange"));
		w.addProperty("pointType", Request.str(req, "pointType"));
		w.addProperty("responseType", Request.str(req, "responseType"));
		w.addProperty("title", "0".equals(Request.str(req, "warningType")) ? "定位警告" : "拜访警告");
		w.addProperty("createon", String.valueOf(store.tick()));
		JsonElement to = req.get("data");
		w.add("receivers", to != null && to.isJsonArray() ? to.deepCopy() : new JsonArray());
		w.add("replies", new JsonArray());
		store.addRow(WARNING, null, w);
		for (JsonElement e : w.getAsJsonArray("receivers")) {
			String receiver = Request.str(e.getAsJsonObject(), "code");
			e.getAsJsonObject().addProperty("msgCode", String.valueOf(store.nextId++));
			JsonObject message = new JsonObject();
			message.addProperty("noticeType", "1");
			message.addProperty("id", id);
			message.addProperty("code", Request.str(e.getAsJsonObject(), "msgCode"));
			message.addProperty("title", Request.str(w, "title"));
			message.addProperty("content", Request.str(w, "content"));
			message.addProperty("sendTime", Request.str(w, "createon"));
			message.addProperty("reponseType", Request.str(w, "responseType"));
			message.addProperty("pointType", Request.str(w, "pointType"));
			message.addProperty("grayRange", Request.str(w, "grayRange"));
			message.addProperty("messageSender", Request.str(w, "sender"));
			message.addProperty("messageSenderName", nameOf(Request.str(w, "sender")));
			message.addProperty("isReceiver", Request.str(e.getAsJsonObject(), "isReceiver"));
			PushArea.of(server).push(store.accounts.get(accountOf(receiver)), WARNING, message);
		}
		return StandInServer.result("0", "下发成功");
	}

	/** 用户下发的警告，带接收人及其回复 */
	private Object issued(Request r) {
		String me = codeOf(Request.str(r.json("downlinkReqStr"), "deviceId"));
		JsonArray data = new JsonArray();
		for (JsonElement e : store.rows(WARNING, null, 0)) {
			JsonObject w = e.getAsJsonObject();
			if (!me.equals(Request.str(w, "sender"))) {
				continue;
			}
			List<String> receivers = new ArrayList<String>();
			for (JsonElement to : w.getAsJsonArray("receivers")) {
				if ("0".equals(Request.str(to.getAsJsonObject(), "isReceiver"))) {
					receivers.add(Request.str(to.getAsJsonObject(), "code"));
				}
			}
			List<String> replyCodes = new ArrayList<String>();
			List<String> replyContents = new ArrayList<String>();
			List<String> replyTimes = new ArrayList<String>();
			for (JsonElement re : w.getAsJsonArray("replies")) {
				replyCodes.add(Request.str(re.getAsJsonObject(), "code"));
				replyContents.add(Request.str(re.getAsJsonObject(), "content"));
				replyTimes.add(Request.str(re.getAsJsonObject(), "createon"));
			}
			List<String> unread = new ArrayList<String>(receivers);
			unread.removeAll(replyCodes);
			JsonObject o = new JsonObject();
			o.addProperty("sendedMessageCode", Request.str(w, "id"));
			o.addProperty("createon", Request.str(w, "createon"));
			o.addProperty("content", Request.str(w, "content"));
			o.addProperty("issueAmount", String.valueOf(receivers.size()));
			o.addProperty("responseType", Request.str(w, "responseType"));
			o.addProperty("title", Request.str(w, "title"));
			o.addProperty("issueEmployeeCode", String.join(SEP, receivers));
			o.addProperty("reEmployeeCode", String.join(SEP, replyCodes));
			o.addProperty("reContent", String.join(SEP, replyContents));
			o.addProperty("reLastupdateon", String.join(SEP, replyTimes));
			o.addProperty("unReadEmployeeCode", String.join(SEP, unread));
			data.add(o);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("lastUpdateTime", String.valueOf(store.tick()));
		answer.add("data", data);
		return answer;
	}

	/** 用户收到的警告（接收或抄送），带用户自己的回复 */
	private Object received(Request r) {
		String me = codeOf(Request.str(r.json("downlinkReqStr"), "deviceId"));
		JsonArray data = new JsonArray();
		for (JsonElement e : store.rows(WARNING, null, 0)) {
			JsonObject w = e.getAsJsonObject();
			String isReceiver = null;
			String code = null;
			for (JsonElement to : w.getAsJsonArray("receivers")) {
				if (me.equals(Request.str(to.getAsJsonObject(), "code"))) {
					isReceiver = Request.str(to.getAsJsonObject(), "isReceiver");
					code = Request.str(to.getAsJsonObject(), "msgCode");
				}
			}
			if (isReceiver == null) {
				continue;
			}
			String sender = Request.str(w, "sender");
			JsonObject o = new JsonObject();
			o.addProperty("sendedMessageCode", Request.str(w, "id"));
			o.addProperty("code", code);
			o.addProperty("issueCreateon", Request.str(w, "createon"));
			o.addProperty("issueContent", Request.str(w, "content"));
			o.addProperty("iuuseEmployeeCode", sender);
			o.addProperty("iuuseEmployeeName", nameOf(sender));
			o.addProperty("grayRange", Request.str(w, "grayRange"));
			o.addProperty("responseType", Request.str(w, "responseType"));
			o.addProperty("title", Request.str(w, "title"));
			o.addProperty("pointType", Request.str(w, "pointType"));
			o.addProperty("isReceiver", isReceiver);
			for (JsonElement re : w.getAsJsonArray("replies")) {
				if (me.equals(Request.str(re.getAsJsonObject(), "code"))) {
					o.addProperty("reContent", Request.str(re.getAsJsonObject(), "content"));
					o.addProperty("reCreateon", Request.str(re.getAsJsonObject(), "createon"));
				}
			}
			data.add(o);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("lastUpdateTime", String.valueOf(store.tick()));
		answer.addProperty("noticeType", "2");
		answer.add("data", data);
		return answer;
	}

	private JsonObject warning(String id) {
		List<Store.Row> list = store.rows.get(WARNING);
		if (list != null) {
			for (Store.Row row : list) {
				if (id.equals(Request.str(row.data, "id"))) {
					return row.data;
				}
			}
		}
		return null;
	}

	/** 设备（账号）在组织中的编码；不在组织中时就是它自己 */
	private String codeOf(String deviceId) {
		for (JsonElement e : store.rows(ORGANIZATION, null, 0)) {
			if (deviceId.equals(Request.str(e.getAsJsonObject(), "deviceId"))) {
				return Request.str(e.getAsJsonObject(), "code");
			}
		}
		return deviceId;
	}

	/** 组织编码对应的账号（组织行的 deviceId）；不在组织中时编码就是账号 */
	private String accountOf(String code) {
		for (JsonElement e : store.rows(ORGANIZATION, null, 0)) {
			if (code.equals(Request.str(e.getAsJsonObject(), "code"))) {
				return Request.str(e.getAsJsonObject(), "deviceId");
			}
		}
		return code;
	}

	private String nameOf(String code) {
		for (JsonElement e : store.rows(ORGANIZATION, null, 0)) {
			if (code.equals(Request.str(e.getAsJsonObject(), "code"))) {
				return Request.str(e.getAsJsonObject(), "name");
			}
		}
		Store.Account a = store.accounts.get(code);
		return a == null ? code : a.name;
	}

	// ---------------------------------------------------------------- 订单、促销

	/** 用户提交的某模块表单（MyWorkArea 保存的），作为订单 / 促销申请 / 今日促销执行的行 */
	private JsonArray records(String user, String moduleId, boolean runningToday) {
		JsonArray out = new JsonArray();
		List<Store.Row> list = store.rows.get(MyWorkArea.FORM);
		if (list == null) {
			return out;
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int i = 0; i < list.size(); i++) {
			Store.Row row = list.get(i);
			if (!user.equals(row.user) || !moduleId.equals(Request.str(row.data, "moduleId"))) {
				continue;
			}
			String code = Request.str(row.data, "code");
			Element form = parse(Request.str(row.data, "xml"));
			JsonObject o = new JsonObject();
			o.addProperty("id", String.valueOf(i + 1));
			o.addProperty("code", column(form, "customer_code"));
			o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(row.time)));
			if ("41".equals(moduleId)) {
				o.addProperty("state", SUBMITTED);
				o.addProperty("orderNum", code);
			} else if (!runningToday) {
				o.addProperty("state", SUBMITTED);
				o.addProperty("promotionNum", code);
			} else {
				String start = column(form, "starttime");
				String end = column(form, "endtime");
				if (start.compareTo(today) > 0 || end.compareTo(today) < 0) {
					continue;
				}
				boolean done = executed(user, code);
				o.addProperty("state", done ? "已执行" : "待执行");
				o.addProperty("isexcute", done ? "1" : "0");
				o.addProperty("startTime", start);
				o.addProperty("endTime", end);
				o.addProperty("comment", column(form, "name"));
				o.addProperty("goods", column(form, "goods"));
				o.addProperty("promotionNum", code);
			}
			out.add(o);
		}
		return out;
	}

	/** 是否已有写明该促销编号的执行表单（模块52） */
	private boolean executed(String user, String promotionNum) {
		for (JsonElement e : store.rows(MyWorkArea.FORM, user, 0)) {
			JsonObject row = e.getAsJsonObject();
			if ("52".equals(Request.str(row, "moduleId"))
					&& promotionNum.equals(column(parse(Request.str(row, "xml")), "promotion_code"))) {
				return true;
			}
		}
		return false;
	}

	/** 详情：该编码的表单，每项的 value 为其标签、text 为填写的值（产品行为产品编码） */
	private Object detail(Request r) {
		String moduleId = "promotionDetail".equals(r.param("kind")) ? "51" : "41";
		String code = r.param("code");
		for (JsonElement e : store.rows(MyWorkArea.FORM, r.param("deviceId"), 0)) {
			JsonObject row = e.getAsJsonObject();
			if (moduleId.equals(Request.str(row, "moduleId")) && code.equals(Request.str(row, "code"))) {
				Element form = parse(Request.str(row, "xml"));
				Element out = DocumentHelper.createElement("module");
				out.addAttribute("id", moduleId);
				for (Element item : rows(form)) {
					String text = attr(item, "value");
					Element d = out.addElement("item");
					d.addAttribute("type", attr(item, "type"));
					d.addAttribute("value", attr(item, "original"));
					d.addAttribute("text", "tsProductSearchMultipleEcho".equals(attr(item, "type")) ? text.split(",")[0] : text);
					d.addAttribute("source_metadata_column_code", attr(item, "source_metadata_column_code"));
				}
				return out.asXML();
			}
		}
		return "";
	}

	/** 表单的项；列表项（订单的产品）没有自己的值，以其各行代替（没有行时不答） */
	private static List<Element> rows(Element form) {
		List<Element> out = new ArrayList<Element>();
		for (Iterator<?> it = form.elementIterator(); it.hasNext();) {
			Element item = (Element) it.next();
			if (item.elements().isEmpty() && !"tsProductInfoManager".equals(attr(item, "type"))) {
				out.add(item);
			} else {
				out.addAll(rows(item));
			}
		}
		return out;
	}

	private static Element parse(String xml) {
		try {
			return DocumentHelper.parseText(xml).getRootElement();
		} catch (Exception e) {
			return DocumentHelper.createElement("module");
		}
	}

	/** 表单中列名（metadata_column_code 点号之后）为 name 的项的值 */
	private static String column(Element form, String name) {
		for (Iterator<?> it = form.elementIterator(); it.hasNext();) {
			Element item = (Element) it.next();
			String column = attr(item, "metadata_column_code");
			if (column.endsWith("." + name)) {
				return attr(item, "value");
			}
		}
		return "";
	}

	private static String attr(Element e, String name) {
		String v = e.attributeValue(name);
		return v == null ? "" : v;
	}

	// ---------------------------------------------------------------- 上行

	/** 拍照信息、工作日志：SyncArea 已保存该上行，回答保存的记录；result "1" 是应用对这两个功能（54、53）认的成功 */
	private Object kept(Request r) {
		Store.Uplink up = store.uplinks.get(store.uplinks.size() - 1);
		if ("photograph".equals(up.type)) {
			photoCard(up);
		}
		JsonObject answer = StandInServer.result("1", "上传成功");
		answer.addProperty("type", up.type);
		answer.addProperty("time", String.valueOf(up.time));
		JsonArray files = new JsonArray();
		for (String f : up.files) {
			files.add(f);
		}
		answer.add("files", files);
		return answer;
	}

	/**
	 * 拍照信息在工作圈中是一张卡片（类型 "6"），内容与 ImageUploader 发给 IM 群的相同：
	 * {renderTime, customer_name, customer_code, deviceId, ReqContent: [{description, photoPath, typeName}]}，
	 * 照片由本服务在 circle/photo/ 下提供
	 */
	private void photoCard(Store.Uplink up) {
		JsonObject data = Request.parseObject(up.body).getAsJsonObject("data");
		if (data == null) {
			return;
		}
		JsonObject card = new JsonObject();
		for (String key : new String[] { "renderTime", "customer_name", "customer_code", "deviceId" }) {
			card.addProperty(key, Request.str(data, key));
		}
		JsonArray content = new JsonArray();
		JsonElement files = data.get("files");
		for (JsonElement e : files != null && files.isJsonArray() ? files.getAsJsonArray() : new JsonArray()) {
			JsonObject f = e.getAsJsonObject();
			JsonObject photo = new JsonObject();
			photo.addProperty("description", Request.str(f, "description"));
			photo.addProperty("typeName", Request.str(f, "categoryName"));
			String held = up.time + "/" + Request.str(f, "name");
			String path = "circle/photo/" + held;
			if (store.files.containsKey(held)) {
				server.handle(path, request -> store.files.get(held));
				photo.addProperty("photoPath", StandInServer.SERVICE + path);
			}
			content.add(photo);
		}
		card.add("ReqContent", content);
		String user = Request.str(data, "deviceId");
		Store.Account a = store.accounts.get(user);
		JsonObject p = new JsonObject();
		p.addProperty("id", "photo_" + up.time);
		p.addProperty("login_id", user);
		p.addProperty("ent_code", a == null ? "" : a.entCode);
		p.addProperty("text", card.toString());
		p.addProperty("type", "6");
		p.addProperty("content_type", 0);
		p.addProperty("images", "");
		p.addProperty("createon", up.time);
		p.addProperty("updateon", up.time);
		p.add("innerMessage", new JsonArray());
		store.addRow(CIRCLE, null, p);
	}
}
