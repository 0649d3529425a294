/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): the sync
 * paths. downlinkdata/downlink.do (form field downlinkReqStr: {type, deviceId, lastUpdateTime
 * [, pageSize, nextId]}) answers each type from the rows the server holds for that user,
 * {lastUpdateTime, data:[...]}, empty lists where it holds nothing; type "initial" answers every
 * type named in its lastUpdateTime map at once, type "time" the server time. uplinkdata/uplink.do
 * (field uplinkStr, form or multipart) stores what it gets. mobile/download.do serves the
 * modules.xml the server holds, {xml, lastUpdateTime}.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes downlink, uplink and modules.xml requests, and lets other areas hook in by type through
 * rowSource, answerType and uplinkType; a row source replaces the store's rows for that type. A
 * single-type downlink first tries answerType, and otherwise gathers rows newer than
 * lastUpdateTime. With pageSize, it keeps only rows whose numeric id exceeds nextId, sorts them by
 * id, and reports the page's size as pageCount. Type initial bypasses answerType. Values that fail
 * to parse count as 0, so a missing lastUpdateTime returns every visible row.
 */
public class SyncArea {

	/** 某同步类型的数据行来源（取代 Store 中按类型存放的行） */
	public interface RowSource {
		JsonArray rows(String user, long since, JsonObject request);
	}

	private final StandInServer server;
	private final Store store;
	private final Map<String, RowSource> sources = new HashMap<String, RowSource>();
	private final Map<String, StandInServer.Endpoint> typeAnswers = new HashMap<String, StandInServer.Endpoint>();
	private final Map<String, StandInServer.Endpoint> uplinkTypes = new HashMap<String, StandInServer.Endpoint>();

	SyncArea(StandInServer server) {
		this.server = server;
		this.store = server.store();
		server.handle("downlinkdata/downlink.do", this::downlink);
		server.handle("uplinkdata/uplink.do", this::uplink);
		server.handle("mobile/download.do", this::download);
		answerType("time", r -> String.valueOf(store.tick()));
	}

	/** 登记某类型数据行的来源 */
	public void rowSource(String type, RowSource source) {
		sources.put(type, source);
	}

	/** 登记某下行类型的整个应答（单独请求该类型时） */
	public void answerType(String type, StandInServer.Endpoint endpoint) {
		typeAnswers.put(type, endpoint);
	}

	/** 登记某上行类型（uplinkStr 的 type）的处理；上行总是先被保存 */
	public void uplinkType(String type, StandInServer.Endpoint endpoint) {
		uplinkTypes.put(type, endpoint);
	}

	private Object downlink(Request r) throws Exception {
		// 订单模块以JSON请求体发送（{type, deviceId}），不用 downlinkReqStr
		JsonObject req = r.params.containsKey("downlinkReqStr") ? r.json("downlinkReqStr") : r.bodyJson();
		String type = Request.str(req, "type");
		String user = Request.str(req, "deviceId");
		if ("initial".equals(type)) {
			JsonObject times = Request.parseObject(Request.str(req, "lastUpdateTime"));
			long now = store.tick();
			JsonObject answer = new JsonObject();
			for (String t : times.keySet()) {
				JsonObject one = new JsonObject();
				one.addProperty("lastUpdateTime", String.valueOf(now));
				one.add("data", rows(t, user, since(Request.str(times, t)), req));
				answer.add(t, one);
			}
			return answer;
		}
		StandInServer.Endpoint special = typeAnswers.get(type);
		if (special != null) {
			return special.handle(r);
		}
		JsonArray data = rows(type, user, since(Request.str(req, "lastUpdateTime")), req);
		JsonObject answer = new JsonObject();
		answer.addProperty("lastUpdateTime", String.valueOf(store.tick()));
		if (req.has("pageSize")) {
			data = page(data, since(Request.str(req, "nextId")), (int) since(Request.str(req, "pageSize")));
			answer.addProperty("pageCount", data.size());
		}
		answer.add("data", data);
		return answer;
	}

	/** 该类型中该用户可见的全部行（供其他区取用持有的数据） */
	JsonArray held(String type, String user) {
		return rows(type, user, 0, new JsonObject());
	}

	private JsonArray rows(String type, String user, long since, JsonObject req) {
		RowSource source = sources.get(type);
		return source != null ? source.rows(user, since, req) : store.rows(type, user, since);
	}

	/** 按行的 id 升序，取 id 大于 nextId 的至多 pageSize 行 */
	private static JsonArray page(JsonArray data, long nextId, int pageSize) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data) {
			if (e.isJsonObject() && since(Request.str(e.getAsJsonObject(), "id")) > nextId) {
				list.add(e.getAsJsonObject());
			}
		}
		list.sort((a, b) -> Long.compare(since(Request.str(a, "id")), since(Request.str(b, "id"))));
		JsonArray out = new JsonArray();
		for (int i = 0; i < list.size() && i < pageSize; i++) {
			out.add(list.get(i));
		}
		return out;
	}

	private Object uplink(Request r) throws Exception {
		Store.Uplink up = new Store.Uplink();
		up.time = store.tick();
		up.path = "uplinkdata/uplink.do";
		up.body = r.param("uplinkStr");
		JsonObject json;
		try {
			json = Request.parseObject(up.body);
		} catch (RuntimeException e) {
			json = new JsonObject();
		}
		up.type = Request.str(json, "type");
		JsonElement data = json.get("data");
		up.user = data != null && data.isJsonObject() ? Request.str(data.getAsJsonObject(), "deviceId")
				: Request.str(json, "deviceId");
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			String key = up.time + "/" + r.fileNames.getOrDefault(f.getKey(), f.getKey());
			store.files.put(key, f.getValue());
			up.files.add(key);
		}
		store.uplinks.add(up);
		StandInServer.Endpoint handler = uplinkTypes.get(up.type);
		if (handler != null) {
			return handler.handle(r);
		}
		return StandInServer.result("0", "上传成功");
	}

	/** {deviceId, lastUpdateTime, version}: 服务器持有的 modules.xml，客户端已是最新时 xml 为空 */
	private Object download(Request r) throws Exception {
		JsonObject answer = new JsonObject();
		File file = server.modulesFile();
		if (file == null || !file.isFile()) {
			answer.addProperty("xml", "");
			answer.addProperty("lastUpdateTime", "");
			return answer;
		}
		long held = file.lastModified();
		boolean upToDate = since(r.param("lastUpdateTime")) >= held;
		answer.addProperty("xml", upToDate ? "" : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		answer.addProperty("lastUpdateTime", String.valueOf(held));
		return answer;
	}

	/** 毫秒时间或编号；空或不是数字时为 0 */
	static long since(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
