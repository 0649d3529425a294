/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): customers,
 * their contacts and their history. The customers it holds are the rows of type "customerNewV40"
 * (v30_md_customer columns) it was given, together with the customers the app added through a
 * form (mobile/upload.do, kept by MyWorkArea): a form of the farmer module (5) gives a customer of
 * type "cus", one of the agency module (6) type "dis", any other form with v30_md_customer columns
 * a customer with those columns ("location", latitude first, as its coordinate; type, sowAmount,
 * fatAmount, customerStatus and coordinate "" where the form has none, as a back office's rows
 * carry every column) and the form record's time as its id (the upload answer gives the app that
 * same row). Downlink "customerNewV40" answers all of them.
 * - mobile/customer/getCustomerDetailInfoV40.do (deviceId, customerCode): the customer's detail as
 *   form XML (the form it was added with, else its columns as read-only rows: label in "original",
 *   value in "value" and "text", as the detail views read them); "" when unknown.
 * - mobile/customer/queryCustomerVisitHisInfo.do (deviceId, customerCode, preId, pageSize): the
 *   customer's history, newest first, ids below preId (each record's preId: the next older one,
 *   "0" for the oldest): its visits (uplink "visit") and the forms
 *   sent about it (an item "*.customer_code" holding its code).
 * - mobile/customer/updateCustomerPoiNew.do (customerCode, location "lat,lng", locDesc) and
 *   updateCustomerPicAndDes.do (customerCode, customerPic, description) change the held customer.
 * - uplink "contactsUpload" keeps the customer's contacts; downlink "v40SyncCuscontacts" answers
 *   them (both forms), or the customer's own contact columns when none were uploaded.
 * - downlink "customerDistribution" (customerCode): the visits begun at that customer;
 *   "syncCustomerDistribution" (city, isInfoList, isNew): customer counts by city, or the
 *   customers of one city. Cities are the level-2 rows of type "area" (v30_md_area) it holds,
 *   matched by name with the customer's city_code.
 * - The customer news screen searches the web (www.baidu.com/s?wd=..&pn=..&tn=baidulocal), which
 *   this machine cannot reach: with the JVM's http.proxyHost/http.proxyPort set to this server,
 *   path /s answers that search in the simple result page the app reads, from the rows of type
 *   "searchNews" ({title, from, url, content}) it holds whose title or content holds the words,
 *   ten from pn.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CustomerArea {
	static final String CUSTOMERS = "customerNewV40";
	private static final String CONTACTS = "contacts";
	private static final String AREAS = "area";
	private static final String NEWS = "searchNews";
	private static final String[][] LABELS = { { "name", "客户名称" }, { "contact_1_name", "联系人" },
			{ "contact_1_tel", "电话" }, { "address", "地址" }, { "loc_desc", "位置" }, { "description", "备注" } };

	private final Store store;

	CustomerArea(StandInServer server) {
		this.store = server.store();
		server.handle("mobile/customer/getCustomerDetailInfoV40.do", this::detail);
		server.handle("mobile/customer/queryCustomerVisitHisInfo.do", this::history);
		server.handle("mobile/customer/updateCustomerPoiNew.do", this::poi);
		server.handle("mobile/customer/updateCustomerPicAndDes.do", this::picAndDesc);
		SyncArea sync = server.sync();
		sync.rowSource(CUSTOMERS, this::customerRows);
		sync.uplinkType("contactsUpload", this::contactsUpload);
		sync.answerType("v40SyncCuscontacts", this::contacts);
		sync.answerType("customerDistribution", this::visitsAt);
		sync.answerType("syncCustomerDistribution", this::distribution);
		server.handle("/s", this::search);
	}

	// ---- 持有的客户 ----

	private static boolean visible(Store.Row row, String user) {
		return row.user == null || row.user.equals(user);
	}

	/** 该用户可见的客户（按编码），值为 {time, data}；给定的行优先于表单得到的客户 */
	private Map<String, Store.Row> customers(String user) {
		Map<String, Store.Row> out = new LinkedHashMap<String, Store.Row>();
		for (Store.Row form : list(MyWorkArea.FORM)) {
			JsonObject c = visible(form, user) ? fromForm(form) : null;
			if (c != null) {
				Store.Row row = new Store.Row();
				row.user = form.user;
				row.time = form.time;
				row.data = c;
				out.put(Request.str(c, "code"), row);
			}
		}
		for (Store.Row row : list(CUSTOMERS)) {
			if (visible(row, user)) {
				out.put(Request.str(row.data, "code"), row);
			}
		}
		return out;
	}

	private List<Store.Row> list(String type) {
		List<Store.Row> l = store.rows.get(type);
		return l == null ? new ArrayList<Store.Row>() : l;
	}

	/** 表单记录得到的客户（id 为表单记录的时间，坐标取自表单的 location "纬度,经度"），表单与客户无关时为 null */
	static JsonObject fromForm(Store.Row row) {
		JsonObject form = row.data;
		String modules = Request.str(form, "modulesId");
		String type = "5".equals(modules) ? "cus" : "6".equals(modules) ? "dis" : null;
		JsonObject c = new JsonObject();
		for (Element item : items(Request.str(form, "xml"))) {
			String column = attr(item, "metadata_column_code");
			int dot = column.indexOf('.');
			if (dot > 0 && (type != null || column.startsWith("v30_md_customer."))) {
				c.addProperty(column.substring(dot + 1), attr(item, "value"));
			}
		}
		if (c.size() == 0) {
			return null;
		}
		JsonElement location = c.remove("location");
		if (location != null) {
			String[] latLng = location.getAsString().split(",");
			c.addProperty("coordinate", latLng.length == 2 ? latLng[1] + "," + latLng[0] : "");
		}
		c.addProperty("id", String.valueOf(row.time));
		c.addProperty("code", Request.str(form, "code"));
		if (type != null) {
			c.addProperty("type", type);
		}
		for (String column : new String[] { "type", "sowAmount", "fatAmount", "customerStatus", "coordinate" }) {
			if (!c.has(column)) {
				c.addProperty(column, "");
			}
		}
		if (!c.has("name_py")) {
			c.addProperty("name_py", Request.str(c, "name"));
		}
		c.addProperty("status", "0");
		return c;
	}

	/** 修改持有的客户：表单得到的客户先成为给定的行；之后的下行带上改动 */
	private JsonObject change(String user, String code) {
		Store.Row held = customers(user).get(code);
		if (held == null) {
			return null;
		}
		if (!list(CUSTOMERS).contains(held)) {
			store.addRow(CUSTOMERS, held.user, held.data.deepCopy());
			held = customers(user).get(code);
		}
		held.time = store.tick();
		return held.data;
	}

	private JsonArray customerRows(String user, long since, JsonObject request) {
		JsonArray out = new JsonArray();
		for (Store.Row row : customers(user).values()) {
			if (row.time > since) {
				out.add(row.data.deepCopy());
			}
		}
		return out;
	}

	// ---- 客户资料与坐标 ----

	private Object detail(Request r) {
		String code = r.param("customerCode");
		Store.Row held = customers(r.param("deviceId")).get(code);
		if (held == null) {
			return "";
		}
		for (Store.Row form : list(MyWorkArea.FORM)) {
			if (visible(form, r.param("deviceId")) && code.equals(Request.str(form.data, "code"))) {
				return Request.str(form.data, "xml");
			}
		}
		Document doc = DocumentHelper.createDocument();
		Element module = doc.addElement("module").addAttribute("id", "customerDetail").addAttribute("name", "客户资料");
		int id = 1;
		for (String[] label : LABELS) {
			String value = Request.str(held.data, label[0]);
			if (!value.isEmpty()) {
				JsonObject text = new JsonObject();
				text.addProperty("text", label[1]);
				module.addElement("item").addAttribute("id", String.valueOf(id++)).addAttribute("type", "tsTextView")
						.addAttribute("metadata_column_code", "v30_md_customer." + label[0])
						.addAttribute("source_metadata_column_code", "").addAttribute("original", text.toString())
						.addAttribute("value", value).addAttribute("text", value);
			}
		}
		return module.asXML();
	}

	private Object poi(Request r) {
		JsonObject c = change(r.param("deviceId"), r.param("customerCode"));
		if (c == null) {
			return StandInServer.result("1", "没有该客户");
		}
		String[] latLng = r.param("location").split(",");
		c.addProperty("coordinate", latLng.length == 2 ? latLng[1] + "," + latLng[0] : "");
		c.addProperty("loc_desc", r.param("locDesc"));
		c.addProperty("is_mark", "1");
		return StandInServer.result("0", "标注成功");
	}

	private Object picAndDesc(Request r) {
		JsonObject c = change(r.param("deviceId"), r.param("customerCode"));
		if (c == null) {
			return StandInServer.result("1", "没有该客户");
		}
		c.addProperty("cus_pic", r.param("customerPic"));
		c.addProperty("description", r.param("description"));
		return StandInServer.result("0", "保存成功");
	}

	// ---- 联系人 ----

	private Object contactsUpload(Request r) {
		JsonElement d = Request.parseObject(r.param("uplinkStr")).get("data");
		JsonObject data = d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
		String user = Request.str(data, "deviceId");
		String code = Request.str(data, "customerCode");
		JsonElement contacts = data.get("contactJsonArrayStr");
		if (contacts != null && contacts.isJsonPrimitive()) {
			contacts = com.google.gson.JsonParser.parseString(contacts.getAsString());
		}
		if (code.isEmpty() || contacts == null || !contacts.isJsonArray()) {
			return StandInServer.result("2", "参数不全");
		}
		JsonObject row = new JsonObject();
		row.addProperty("customerCode", code);
		row.add("contacts", contacts);
		store.addRow(CONTACTS, user, row);
		JsonObject c = change(user, code);
		if (c != null) {
			c.addProperty("contact_json_content", contacts.toString());
		}
		return StandInServer.result("0", "上传成功");
	}

	private Object contacts(Request r) {
		JsonObject req = r.json("downlinkReqStr");
		String user = Request.str(req, "deviceId");
		String code = Request.str(req, "customerCode");
		JsonArray v40 = null;
		for (JsonElement e : store.rows(CONTACTS, user, 0)) {
			if (code.equals(Request.str(e.getAsJsonObject(), "customerCode"))) {
				v40 = e.getAsJsonObject().getAsJsonArray("contacts");
			}
		}
		if (v40 == null) {
			v40 = new JsonArray();
			Store.Row held = customers(user).get(code);
			if (held != null && !Request.str(held.data, "contact_1_name").isEmpty()) {
				JsonObject phone = new JsonObject();
				phone.addProperty("移动电话", Request.str(held.data, "contact_1_tel"));
				JsonArray phones = new JsonArray();
				phones.add(phone);
				JsonObject one = new JsonObject();
				one.addProperty("name", Request.str(held.data, "contact_1_name"));
				one.add("phone", phones);
				v40.add(one);
			}
		}
		JsonArray v30 = new JsonArray();
		for (JsonElement e : v40) {
			JsonObject one = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.addProperty("cus_code", code);
			row.addProperty("name", Request.str(one, "name"));
			String tel = "";
			JsonElement phones = one.get("phone");
			if (phones != null && phones.isJsonArray() && phones.getAsJsonArray().size() > 0) {
				for (Map.Entry<String, JsonElement> p : phones.getAsJsonArray().get(0).getAsJsonObject().entrySet()) {
					tel = p.getValue().getAsString();
					break;
				}
			}
			row.addProperty("phone_number1", tel);
			v30.add(row);
		}
		JsonObject answer = StandInServer.result("0", "");
		answer.add("data", v30);
		answer.add("contactJsonContent", v40);
		return answer;
	}

	// ---- 历史与拜访 ----

	/** 与该用户同一企业（或就是该用户） */
	private boolean colleague(String user, String other) {
		if (user.equals(other)) {
			return true;
		}
		Store.Account a = store.accounts.get(user);
		Store.Account b = other == null ? null : store.accounts.get(other);
		return a != null && b != null && a.entCode != null && a.entCode.equals(b.entCode);
	}

	private String employeeName(String user) {
		Store.Account a = user == null ? null : store.accounts.get(user);
		return a == null || a.name == null ? "" : a.name;
	}

	/** 该客户的拜访上行 {time, user, data} */
	private List<Store.Uplink> visits(String user, String code) {
		List<Store.Uplink> out = new ArrayList<Store.Uplink>();
		for (Store.Uplink up : store.uplinks) {
			if ("visit".equals(up.type) && colleague(user, up.user)
					&& code.equals(Request.str(visitData(up), "code"))) {
				out.add(up);
			}
		}
		return out;
	}

	private static JsonObject visitData(Store.Uplink up) {
		JsonElement d = Request.parseObject(up.body).get("data");
		return d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
	}

	private Object history(Request r) {
		String user = r.param("deviceId");
		String code = r.param("customerCode");
		long before = SyncArea.since(r.param("preId"));
		int pageSize = (int) SyncArea.since(r.param("pageSize"));
		List<JsonObject> records = new ArrayList<JsonObject>();
		for (Store.Uplink up : visits(user, code)) {
			JsonObject data = visitData(up);
			String place = Request.str(data, "address").isEmpty() ? Request.str(data, "poiName") : Request.str(data, "address");
			records.add(record(up.time, 0, code, (Request.str(data, "signName") + " " + place).trim(), up.user));
		}
		for (Store.Row form : list(MyWorkArea.FORM)) {
			if (colleague(user, form.user) && about(Request.str(form.data, "xml"), code)) {
				records.add(record(form.time, 4, code, Request.str(form.data, "xml"), form.user));
			}
		}
		records.sort((a, b) -> Long.compare(SyncArea.since(Request.str(b, "id")), SyncArea.since(Request.str(a, "id"))));
		String preId = "0";
		for (int i = records.size() - 1; i >= 0; i--) {
			records.get(i).addProperty("preId", preId);
			preId = Request.str(records.get(i), "id");
		}
		JsonArray data = new JsonArray();
		for (JsonObject one : records) {
			long id = SyncArea.since(Request.str(one, "id"));
			if ((before == 0 || id < before) && (pageSize <= 0 || data.size() < pageSize)) {
				data.add(one);
			}
		}
		JsonObject answer = StandInServer.result("0", "");
		answer.add("data", data);
		return answer;
	}

	private JsonObject record(long time, int category, String code, String content, String user) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(time));
		o.addProperty("category", category);
		o.addProperty("customerCode", code);
		o.addProperty("reqContent", content);
		o.addProperty("createon", String.valueOf(time));
		o.addProperty("deviceId", user == null ? "" : user);
		o.addProperty("employeeName", employeeName(user));
		return o;
	}

	/** 表单中有 "*.customer_code" 项的值为该客户编码 */
	private static boolean about(String xml, String code) {
		for (Element item : items(xml)) {
			if (attr(item, "metadata_column_code").endsWith(".customer_code") && code.equals(attr(item, "value"))) {
				return true;
			}
		}
		return false;
	}

	private Object visitsAt(Request r) {
		JsonObject req = r.json("downlinkReqStr");
		JsonArray data = new JsonArray();
		for (Store.Uplink up : visits(Request.str(req, "deviceId"), Request.str(req, "customerCode"))) {
			JsonObject v = visitData(up);
			if ("开始拜访".equals(Request.str(v, "signName"))) {
				JsonObject one = new JsonObject();
				one.addProperty("employeeCode", up.user);
				one.addProperty("employeeName", employeeName(up.user));
				one.addProperty("signInTime", String.valueOf(up.time));
				one.addProperty("visitTime", Request.str(v, "signTime"));
				data.add(one);
			}
		}
		JsonObject answer = StandInServer.result("0", "");
		answer.add("data", data);
		return answer;
	}

	private Object distribution(Request r) {
		JsonObject req = r.json("downlinkReqStr");
		String city = Request.str(req, "city");
		boolean list = "1".equals(Request.str(req, "isInfoList"));
		boolean onlyNew = "1".equals(Request.str(req, "isNew"));
		Calendar from = Calendar.getInstance();
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		from.add(Calendar.DATE, -1);
		Map<String, String> cityIds = new LinkedHashMap<String, String>();
		for (Store.Row area : list(AREAS)) {
			if ("2".equals(Request.str(area.data, "levels"))) {
				cityIds.put(Request.str(area.data, "name"), Request.str(area.data, "code"));
			}
		}
		JsonArray data = new JsonArray();
		Map<String, JsonObject> counts = new LinkedHashMap<String, JsonObject>();
		for (Store.Row row : customers(Request.str(req, "deviceId")).values()) {
			JsonObject c = row.data;
			String cityId = cityIds.get(Request.str(c, "city_code"));
			long createon = SyncArea.since(Request.str(c, "createon"));
			if (cityId == null || Request.str(c, "coordinate").isEmpty()
					|| (onlyNew && (createon == 0 ? row.time : createon) < from.getTimeInMillis())) {
				continue;
			}
			if (list) {
				if (cityId.equals(city)) {
					JsonObject one = new JsonObject();
					one.addProperty("CODE", Request.str(c, "code"));
					one.addProperty("NAME", Request.str(c, "name"));
					one.addProperty("POI_DATAS", Request.str(c, "coordinate"));
					if (!Request.str(c, "levels").isEmpty()) {
						one.addProperty("LEVELS", Request.str(c, "levels"));
					}
					one.addProperty("CUS_TYPE", Request.str(c, "cust_type"));
					one.addProperty("POI_ID", Request.str(c, "poi_id"));
					data.add(one);
				}
			} else {
				JsonObject n = counts.get(cityId);
				if (n == null) {
					n = new JsonObject();
					n.addProperty("CITY_CODE", cityId);
					n.addProperty("CITY_NAME", Request.str(c, "city_code"));
					n.addProperty("CITY_NUM", "0");
					counts.put(cityId, n);
				}
				n.addProperty("CITY_NUM", String.valueOf(Integer.parseInt(Request.str(n, "CITY_NUM")) + 1));
			}
		}
		for (JsonObject n : counts.values()) {
			data.add(n);
		}
		JsonObject answer = StandInServer.result("1", "");
		answer.add("data", data);
		return answer;
	}

	// ---- 新闻搜索 ----

	private Object search(Request r) {
		String words = r.param("wd").trim();
		int from = (int) SyncArea.since(r.param("pn"));
		StringBuilder html = new StringBuilder("<html><body><table><tr><td>搜索</td></tr></table>"
				+ "<table><tr><td>" + escape(words) + "</td></tr></table><table><tr><td>");
		int n = 0;
		for (Store.Row row : list(NEWS)) {
			String title = Request.str(row.data, "title");
			String content = Request.str(row.data, "content");
			if (!words.isEmpty() && (title.contains(words) || content.contains(words)) && n++ >= from && n <= from + 10) {
				html.append("<table><tr><td><a href=\"").append(escape(Request.str(row.data, "url"))).append("\">")
						.append(escape(title + "-" + Request.str(row.data, "from"))).append("</a><br><font>")
						.append(escape(content)).append("</font></td></tr></table>");
			}
		}
		return html.append("</td></tr></table></body></html>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- XML ----

	private static List<Element> items(String xml) {
		List<Element> out = new ArrayList<Element>();
		if (xml == null || xml.trim().isEmpty()) {
			return out;
		}
		try {
			collect(DocumentHelper.parseText(xml).getRootElement(), out);
		} catch (Exception e) {
			// 不是XML的记录没有项
		}
		return out;
	}

	private static void collect(Element parent, List<Element> out) {
		for (Iterator<?> it = parent.elementIterator(); it.hasNext();) {
			Element e = (Element) it.next();
			if ("item".equals(e.getName())) {
				out.add(e);
			}
			collect(e, out);
		}
	}

	private static String attr(Element e, String name) {
		String v = e.attributeValue(name);
		return v == null ? "" : v;
	}
}
