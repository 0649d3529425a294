/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): the paths
 * of the "more" tab.
 * - im/setCircleAuthManager.do {loginId, authType, entCode} and im/setCircleShareManager.do
 *   {loginId, moduleIds, entCode} (form field userImReqStr) keep the user's work-circle rights;
 *   im/initImInfo.do answers them back (selfAuthType, circleShareModuleIds) on top of what
 *   ImArea answers.
 * - uplinkdata/uploadLog.do?deviceId= (multipart, part "file") and
 *   v40EmplFeedback/uploadEmplFeedback.do (emplFeedbackReqStr {deviceId, account, obj:
 *   {telphone, description}}, photos as file parts) keep what they get as uplinks.
 * - downlink type latestVersion {packageName, versionName, deviceId} answers from the releases the
 *   server holds: the files <versionName>.apk in the directory of the setting -Dstandin.releases
 *   (with an optional <versionName>.txt: first line the title, the rest the summary); flag "1"
 *   when the highest of them is newer than the app's version, with its download path
 *   (upgrade/download.do?versionName=) and MD5. Without releases the flag is "0".
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

class MoreArea {
	private static final String IM_PARAM = "userImReqStr";
	private static final String CIRCLE_AUTH = "circleAuth";
	private static final String CIRCLE_SHARE = "circleShare";

	private final StandInServer server;
	private final Store store;

	MoreArea(StandInServer server) {
		this.server = server;
		this.store = server.store();
		server.handle("im/setCircleAuthManager.do", r -> keepCircle(r, CIRCLE_AUTH, "authType"));
		server.handle("im/setCircleShareManager.do", r -> keepCircle(r, CIRCLE_SHARE, "moduleIds"));
		StandInServer.Endpoint imInfo = server.endpoint("im/initImInfo.do");
		if (imInfo != null) {
			server.handle("im/initImInfo.do", r -> withCircle(r, imInfo.handle(r)));
		}
		server.handle("uplinkdata/uploadLog.do", r -> keepUplink(r, "uplinkdata/uploadLog.do", "log", r.param("deviceId")));
		server.handle("v40EmplFeedback/uploadEmplFeedback.do", r -> keepUplink(r, "v40EmplFeedback/uploadEmplFeedback.do",
				"emplFeedback", Request.str(r.json("emplFeedbackReqStr"), "account")));
		server.sync().answerType("latestVersion", this::latestVersion);
		server.handle("upgrade/download.do", this::download);
	}

	private Object keepCircle(Request r, String type, String key) {
		JsonObject req = r.json(IM_PARAM);
		String loginId = Request.str(req, "loginId");
		if (loginId.isEmpty()) {
			return StandInServer.result("2", "参数不全");
		}
		JsonObject row = new JsonObject();
		row.addProperty(key, Request.str(req, key));
		store.addRow(type, loginId, row);
		return StandInServer.result("0", "设置成功");
	}

	/** 该用户最近一次设置的值，没有时为 null */
	private String latestCircle(String type, String user, String key) {
		JsonArray rows = store.rows(type, user, 0);
		return rows.size() == 0 ? null : Request.str(rows.get(rows.size() - 1).getAsJsonObject(), key);
	}

	private Object withCircle(Request r, Object answer) {
		if (answer instanceof JsonObject) {
			String loginId = Request.str(r.json(IM_PARAM), "loginId");
			String auth = latestCircle(CIRCLE_AUTH, loginId, "authType");
			String share = latestCircle(CIRCLE_SHARE, loginId, "moduleIds");
			if (auth != null) {
				((JsonObject) answer).addProperty("selfAuthType", auth);
			}
			if (share != null) {
				((JsonObject) answer).addProperty("circleShareModuleIds", share);
			}
		}
		return answer;
	}

	private Object keepUplink(Request r, String path, String type, String user) {
		Store.Uplink up = new Store.Uplink();
		up.time = store.tick();
		up.path = path;
		up.type = type;
		up.user = user;
		up.body = r.params.toString();
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			String key = up.time + "/" + r.fileNames.getOrDefault(f.getKey(), f.getKey());
			store.files.put(key, f.getValue());
			up.files.add(key);
		}
		store.uplinks.add(up);
		return StandInServer.result("0", "上传成功");
	}

	/** 服务器持有的发布版本目录，没有设置时为 null */
	private static File releases() {
		String dir = System.getProperty("standin.releases");
		return dir == null ? null : new File(dir);
	}

	/** 目录中版本号最高的 <versionName>.apk，没有时为 null */
	private static String highestRelease() {
		File dir = releases();
		File[] files = dir == null ? null : dir.listFiles((d, name) -> name.endsWith(".apk"));
		String best = null;
		if (files != null) {
			for (File f : files) {
				String v = f.getName().substring(0, f.getName().length() - 4);
				if (best == null || newer(v, best)) {
					best = v;
				}
			}
		}
		return best;
	}

	/** 按点分的数字逐段比较：a 是否比 b 新 */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? SyncArea.since(x[i]) : 0;
			long q = i < y.length ? SyncArea.since(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private Object latestVersion(Request r) throws Exception {
		JsonObject req = r.json("downlinkReqStr");
		String current = Request.str(req, "versionName");
		String latest = highestRelease();
		JsonObject answer = new JsonObject();
		boolean update = latest != null && newer(latest, current);
		answer.addProperty("flag", update ? "1" : "0");
		answer.addProperty("versionName", latest == null ? current : latest);
		String title = "";
		String summary = "";
		String md5 = "";
		String path = "";
		if (latest != null) {
			File apk = new File(releases(), latest + ".apk");
			md5 = md5(Files.readAllBytes(apk.toPath()));
			path = "http://" + server.getHost() + StandInServer.SERVICE + "upgrade/download.do?versionName=" + latest;
			File txt = new File(releases(), latest + ".txt");
			if (txt.isFile()) {
				String text = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8);
				int nl = text.indexOf('\n');
				title = (nl < 0 ? text : text.substring(0, nl)).trim();
				summary = nl < 0 ? "" : text.substring(nl + 1).trim();
			}
		}
		answer.addProperty("versionPath", path);
		answer.addProperty("versionMd5", md5);
		answer.addProperty("versionTitle", title);
		answer.addProperty("versionSummary", summary);
		return answer;
	}

	/** ?versionName= : 该发布版本的安装包 */
	private Object download(Request r) throws Exception {
		File dir = releases();
		String name = r.param("versionName");
		File apk = dir == null || name.isEmpty() || name.contains("/") ? null : new File(dir, name + ".apk");
		return apk != null && apk.isFile() ? Files.readAllBytes(apk.toPath()) : null;
	}

	private static String md5(byte[] bytes) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
