/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer):
 * what the server holds. Everything the app sends is kept here, in memory, and written as
 * JSON to a data file when one is set. Paid marks for accounts are never written to the file:
 * only test code sets them, for the current run.
 */
package com.talnodex.standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	/** 注册得到的账号 */
	public static class Account {
		public long id;
		public String account;
		/** 密码的MD5（十六进制） */
		public String password;
		public String name;
		public String entName;
		public String entCode;
		public String email;
		public String apkType;
		public String registerDeviceId;
		/** 最近一次登录的设备，退出时清空 */
		public String lastDeviceId;
		public String imPassword;
		public long createTime;
	}

	/** 发给某手机号的验证码 */
	public static class SmsCode {
		public String code;
		public String reqType;
		public long time;
	}

	/** 下行数据的一行：user 为空时对所有用户可见 */
	public static class Row {
		public String user;
		public long time;
		public JsonObject data;
	}

	/** 收到的一次上行 */
	public static class Uplink {
		public long time;
		public String path;
		public String type;
		public String user;
		public String body;
		public List<String> files = new ArrayList<String>();
	}

	public Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
	public Map<String, String> deviceImPasswords = new HashMap<String, String>();
	/** 按同步类型（downlinkReqStr 的 type）存放的数据行 */
	public Map<String, List<Row>> rows = new HashMap<String, List<Row>>();
	public List<Uplink> uplinks = new ArrayList<Uplink>();
	/** 用户 -> 成就编码 -> {achieveCode, achieveNumber, dayTime} */
	public Map<String, Map<String, JsonObject>> achievements = new HashMap<String, Map<String, JsonObject>>();
	/** 用户 -> {integral, conDay, useDay} */
	public Map<String, JsonObject> integrals = new HashMap<String, JsonObject>();
	/** IM 群组：群ID -> 群（im_group_Id, group_name, type, members, non_fixed_members, ownerList ...） */
	public Map<String, JsonObject> imGroups = new LinkedHashMap<String, JsonObject>();
	/** IM 群组的个人设置（group_info）："IM账号/群ID" -> 设置 */
	public Map<String, JsonObject> imGroupSettings = new HashMap<String, JsonObject>();
	public long nextId = 1;
	public long lastTick;

	/** 上传的文件内容（只在内存中） */
	public transient Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	transient Set<String> paidAccounts = new HashSet<String>();
	private transient File file;

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/** 读入数据文件（不存在时为空），之后每次改动都写回该文件；file 为 null 时只在内存中 */
	public static Store open(File file) throws IOException {
		Store store = null;
		if (file != null && file.isFile()) {
			store = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Store.class);
		}
		if (store == null) {
			store = new Store();
		}
		store.file = file;
		return store;
	}

	public synchronized void save() {
		if (file == null) {
			return;
		}
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			Files.write(file.toPath(), GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			StandInServer.log("cannot save " + file + ": " + e);
		}
	}

	/** 服务器时间（毫秒），每次调用严格递增，用作 lastUpdateTime */
	public synchronized long tick() {
		long t = System.currentTimeMillis();
		if (t <= lastTick) {
			t = lastTick + 1;
		}
		lastTick = t;
		return t;
	}

	/** 保存一行下行数据；user 为空时对所有用户可见 */
	public synchronized void addRow(String type, String user, JsonObject data) {
		Row row = new Row();
		row.user = user;
		row.time = tick();
		row.data = data;
		List<Row> list = rows.get(type);
		if (list == null) {
			list = new ArrayList<Row>();
			rows.put(type, list);
		}
		list.add(row);
	}

	/** 某类型中该用户可见、晚于 since 的数据行 */
	public synchronized JsonArray rows(String type, String user, long since) {
		JsonArray out = new JsonArray();
		List<Row> list = rows.get(type);
		if (list != null) {
			for (Row row : list) {
				if ((row.user == null || row.user.equals(user)) && row.time > since) {
					out.add(row.data.deepCopy());
				}
			}
		}
		return out;
	}
}
