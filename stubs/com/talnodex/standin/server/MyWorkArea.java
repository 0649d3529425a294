/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): the paths
 * of the "my work" tab and its dynamic forms.
 * mobile/upload.do (form or multipart: deviceId, tsclientdata = the form's <module> XML,
 * contactJsonArrayStr, offline) keeps each submitted form as a record of type "form" with a code:
 * the value of its "*.code" column when the form has one, else one the server gives. It answers
 * {result "0", desc, code} and, for a form that gives a customer (see CustomerArea), data with
 * that customer as the customer downlink holds it, which the app writes into its customer table.
 * mobile/aah_detailinfor.do (deviceId, moduleId, code) answers the XML of the record of that
 * module and code, as text; "" when the server holds none.
 * mobile/customer/getPicture.do (JSON body {deviceId, pictureName}) answers the bytes of the
 * picture of that name that the app uploaded (uplinkdata/uplink.do), or 404.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MyWorkArea {
	static final String FORM = "form";

	private final Store store;

	MyWorkArea(StandInServer server) {
		this.store = server.store();
		server.handle("mobile/upload.do", this::upload);
		server.handle("mobile/aah_detailinfor.do", this::detail);
		server.handle("mobile/customer/getPicture.do", this::picture);
	}

	private Object upload(Request r) throws Exception {
		String user = r.param("deviceId");
		String xml = r.param("tsclientdata");
		Store.Uplink up = new Store.Uplink();
		up.time = store.tick();
		up.path = "mobile/upload.do";
		up.user = user;
		up.body = xml;
		store.uplinks.add(up);
		if (xml.trim().isEmpty()) {
			return StandInServer.result("1", "表单内容为空");
		}
		Document doc;
		try {
			doc = DocumentHelper.parseText(xml);
		} catch (Exception e) {
			return StandInServer.result("1", "表单内容不是XML");
		}
		Element module = doc.getRootElement();
		up.type = attr(module, "id");
		String code = "";
		for (Iterator<?> it = module.elementIterator(); it.hasNext();) {
			Element item = (Element) it.next();
			String column = attr(item, "metadata_column_code");
			int dot = column.indexOf('.');
			if (dot < 0) {
				continue;
			}
			String value = attr(item, "value");
			if (column.substring(dot + 1).equals("code") && !value.isEmpty()) {
				code = value;
			}
		}
		if (code.isEmpty()) {
			code = "F" + store.nextId++;
		}
		JsonObject row = new JsonObject();
		row.addProperty("code", code);
		row.addProperty("moduleId", attr(module, "id"));
		row.addProperty("modulesId", attr(module, "parentModulesId"));
		row.addProperty("name", attr(module, "name"));
		row.addProperty("actionType", attr(module, "actionType"));
		row.addProperty("offline", r.param("offline"));
		row.addProperty("contacts", r.param("contactJsonArrayStr"));
		row.addProperty("xml", xml);
		store.addRow(FORM, user, row);
		List<Store.Row> forms = store.rows.get(FORM);
		JsonObject customer = CustomerArea.fromForm(forms.get(forms.size() - 1));

		JsonObject answer = StandInServer.result("0", "上传成功");
		answer.addProperty("code", code);
		if (customer != null) {
			answer.add("data", customer);
		}
		return answer;
	}

	/** 该模块（表单本身或其模块列表）与编码的最近一条记录的XML */
	private Object detail(Request r) {
		String moduleId = r.param("moduleId");
		String code = r.param("code");
		String xml = "";
		for (JsonElement e : store.rows(FORM, r.param("deviceId"), 0)) {
			JsonObject row = e.getAsJsonObject();
			boolean sameModule = moduleId.equals(Request.str(row, "moduleId"))
					|| moduleId.equals(Request.str(row, "modulesId"));
			if (sameModule && code.equals(Request.str(row, "code"))) {
				xml = Request.str(row, "xml");
			}
		}
		return xml;
	}

	/** 上行（uplinkdata/uplink.do）中文件名为 pictureName 的最近一个文件 */
	private Object picture(Request r) {
		String name = Request.str(r.bodyJson(), "pictureName");
		if (name.isEmpty()) {
			name = r.param("pictureName");
		}
		byte[] found = null;
		List<String> keys = new ArrayList<String>(store.files.keySet());
		for (String key : keys) {
			if (key.endsWith("/" + name)) {
				found = store.files.get(key);
			}
		}
		return found;
	}

	private static String attr(Element e, String name) {
		String v = e.attributeValue(name);
		return v == null ? "" : v;
	}
}
