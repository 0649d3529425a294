/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): the
 * account paths under userlogin/ (AccountRequestHandler, DeviceValidator). Requests come as the
 * form field userLoginReqStr holding JSON (terminalValidate.do: the JSON is the body), passwords
 * as MD5. Answers: {"result": code, "desc": text, ...}.
 * A registered account is a trial account (login result "1"); the formal-account status ("0")
 * is a licence check, refused unless test code marked the account paid; device validation is a
 * licence check that always refuses.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

class AccountArea {
	static final String PARAM = "userLoginReqStr";
	/** 企业设置的数据行（下行类型 config）：ConfigHandler.setConfig 读的数组的元素 {type, value}，带 entName 时只对该企业有效 */
	static final String CONFIG = "config";

	private final Store store;
	private final SecureRandom random = new SecureRandom();

	AccountArea(StandInServer server) {
		this.store = server.store();
		server.handle("userlogin/sendSmsCode.do", this::sendSmsCode);
		server.handle("userlogin/registerEmplInfo.do", this::register);
		server.handle("userlogin/login.do", r -> login(r, false));
		server.handle("userlogin/loginValidate.do", r -> login(r, true));
		server.handle("userlogin/checkLoginAndPw.do", this::checkPassword);
		server.handle("userlogin/resetPassword.do", this::resetPassword);
		server.handle("userlogin/resetPasswordForOldPw.do", this::resetPasswordForOldPw);
		server.handle("userlogin/logout.do", this::logout);
		server.handle("userlogin/terminalValidate.do", this::terminalValidate);
		server.sync().rowSource("syncEmplInfo", this::selfInfoRows);
		server.sync().rowSource(CONFIG, this::configRows);
	}

	/** {account, reqType: register|resetpw} -> "1" 已发送 */
	private Object sendSmsCode(Request r) {
		JsonObject req = r.json(PARAM);
		String account = Request.str(req, "account");
		String reqType = Request.str(req, "reqType");
		if (account.isEmpty()) {
			return StandInServer.result("2", "手机号为空");
		}
		Store.Account a = store.accounts.get(account);
		if ("register".equals(reqType) && a != null) {
			return StandInServer.result("3", "该手机号已注册");
		}
		if ("resetpw".equals(reqType) && a == null) {
			return StandInServer.result("4", "该手机号未注册");
		}
		Store.SmsCode code = new Store.SmsCode();
		code.code = String.format("%06d", random.nextInt(1000000));
		code.reqType = reqType;
		code.time = store.tick();
		store.smsCodes.put(account, code);
		StandInServer.log("sms code for " + account + " (" + reqType + "): " + code.code);
		return StandInServer.result("1", "验证码已发送");
	}

	/** {account, password, deviceId, verificationCode, name, entName, email, apkType, sysType} -> "0" 注册成功 */
	private Object register(Request r) {
		JsonObject req = r.json(PARAM);
		String account = Request.str(req, "account");
		if (store.accounts.containsKey(account)) {
			return StandInServer.result("3", "该手机号已注册");
		}
		if (!codeMatches(account, "register", Request.str(req, "verificationCode"))) {
			return StandInServer.result("2", "验证码错误");
		}
		String password = Request.str(req, "password");
		if (account.isEmpty() || password.isEmpty()) {
			return StandInServer.result("4", "账号或密码为空");
		}
		Store.Account a = new Store.Account();
		a.id = store.nextId++;
		a.account = account;
		a.password = password.toLowerCase();
		a.name = Request.str(req, "name");
		a.entName = Request.str(req, "entName");
		a.entCode = entCodeOf(a.entName);
		a.email = Request.str(req, "email");
		a.apkType = Request.str(req, "apkType");
		a.registerDeviceId = Request.str(req, "deviceId");
		a.imPassword = randomHex(8);
		a.createTime = store.tick();
		store.accounts.put(account, a);
		store.smsCodes.remove(account);
		return StandInServer.result("0", "注册成功");
	}

	/**
	 * login.do / loginValidate.do: {account, password, deviceId, isSyncConfig}; isSyncConfig 为 "1" 时应答带
	 * confData：该企业的设置行（下行类型 config）组成的 JSON 数组（文本）。
	 * "0" 正式账号（仅测试标记付费的账号）, "1" 体验账号, "2" 账号不存在, "3" 密码错误,
	 * "7" 账号已在其他设备登录（仅 loginValidate）。
	 */
	private Object login(Request r, boolean validate) {
		JsonObject req = r.json(PARAM);
		Store.Account a = store.accounts.get(Request.str(req, "account"));
		if (a == null) {
			return StandInServer.result("2", "账号不存在");
		}
		if (!a.password.equalsIgnoreCase(Request.str(req, "password"))) {
			return StandInServer.result("3", "密码错误");
		}
		String deviceId = Request.str(req, "deviceId");
		if (validate) {
			if (a.lastDeviceId != null && !a.lastDeviceId.equals(deviceId)) {
				return StandInServer.result("7", "账号已在其他设备登录");
			}
		} else {
			a.lastDeviceId = deviceId;
		}
		boolean paid = store.paidAccounts.contains(a.account);
		JsonObject answer = StandInServer.result(paid ? "0" : "1", paid ? "登录成功" : "体验账号登录成功");
		answer.addProperty("account", a.account);
		answer.addProperty("empName", a.name);
		answer.addProperty("empCode", a.account);
		answer.addProperty("telphone", a.account);
		answer.addProperty("email", a.email);
		answer.addProperty("entName", a.entName);
		answer.addProperty("entCode", a.entCode);
		answer.addProperty("loginTime", String.valueOf(store.tick()));
		answer.addProperty("imLoginId", a.account);
		answer.addProperty("imLoginPwd", a.imPassword);
		if ("1".equals(Request.str(req, "isSyncConfig"))) {
			answer.addProperty("confData", configRows(a.account, 0, null).toString());
		}
		return answer;
	}

	/** {account, password, ...} -> "0" 密码正确, "1" 密码错误, "2" 账号不存在 */
	private Object checkPassword(Request r) {
		JsonObject req = r.json(PARAM);
		Store.Account a = store.accounts.get(Request.str(req, "account"));
		if (a == null) {
			return StandInServer.result("2", "账号不存在");
		}
		if (!a.password.equalsIgnoreCase(Request.str(req, "password"))) {
			return StandInServer.result("1", "原密码错误");
		}
		return StandInServer.result("0", "密码正确");
	}

	/** 忘记密码 {deviceId, account, password, verificationCode} -> 账号状态码（"0"/"1"）表示成功 */
	private Object resetPassword(Request r) {
		JsonObject req = r.json(PARAM);
		String account = Request.str(req, "account");
		Store.Account a = store.accounts.get(account);
		if (a == null) {
			return StandInServer.result("4", "该手机号未注册");
		}
		if (!codeMatches(account, "resetpw", Request.str(req, "verificationCode"))) {
			return StandInServer.result("2", "验证码错误");
		}
		String password = Request.str(req, "password");
		if (password.isEmpty()) {
			return StandInServer.result("5", "密码为空");
		}
		a.password = password.toLowerCase();
		store.smsCodes.remove(account);
		return StandInServer.result(status(a), "密码重置成功");
	}

	/**
	 * 修改密码 {deviceId, account, password, oldPassword}: oldPassword 为MD5，新密码 password 以明文
	 * 发来，这里存其MD5。成功时返回账号状态码（体验 "1"，正式 "0"）。
	 */
	private Object resetPasswordForOldPw(Request r) {
		JsonObject req = r.json(PARAM);
		Store.Account a = store.accounts.get(Request.str(req, "account"));
		if (a == null) {
			return StandInServer.result("4", "账号不存在");
		}
		if (!a.password.equalsIgnoreCase(Request.str(req, "oldPassword"))) {
			return StandInServer.result("2", "原密码错误");
		}
		String password = Request.str(req, "password");
		if (password.isEmpty()) {
			return StandInServer.result("5", "密码为空");
		}
		a.password = md5(password);
		return StandInServer.result(status(a), "密码修改成功");
	}

	/** {account, deviceId} */
	private Object logout(Request r) {
		JsonObject req = r.json(PARAM);
		Store.Account a = store.accounts.get(Request.str(req, "account"));
		if (a == null) {
			return StandInServer.result("2", "账号不存在");
		}
		if (Request.str(req, "deviceId").equals(a.lastDeviceId)) {
			a.lastDeviceId = null;
		}
		return StandInServer.result("0", "已退出登录");
	}

	/** 终端接入（设备）验证：请求体 {deviceId, isSyncConfig}。许可检查：总是拒绝。 */
	private Object terminalValidate(Request r) {
		return StandInServer.result("2", "该设备未开通终端接入");
	}

	/** 下行类型 syncEmplInfo：本人的资料（talnodex_self_info 的字段） */
	private JsonArray selfInfoRows(String user, long since, JsonObject req) {
		JsonArray rows = new JsonArray();
		Store.Account a = store.accounts.get(user);
		if (a != null) {
			JsonObject row = new JsonObject();
			row.addProperty("id", a.id);
			row.addProperty("account", a.account);
			row.addProperty("name", a.name);
			row.addProperty("code", a.account);
			row.addProperty("apkType", a.apkType);
			row.addProperty("email", a.email);
			row.addProperty("entCode", a.entCode);
			row.addProperty("entName", a.entName);
			rows.add(row);
		}
		return rows;
	}

	/** 下行类型 config：该用户所在企业的设置行 */
	private JsonArray configRows(String user, long since, JsonObject req) {
		JsonArray rows = new JsonArray();
		Store.Account a = store.accounts.get(user);
		for (JsonElement e : store.rows(CONFIG, user, since)) {
			String entName = Request.str(e.getAsJsonObject(), "entName");
			if (entName.isEmpty() || a != null && entName.equals(a.entName)) {
				rows.add(e);
			}
		}
		return rows;
	}

	private String status(Store.Account a) {
		return store.paidAccounts.contains(a.account) ? "0" : "1";
	}

	private boolean codeMatches(String account, String reqType, String code) {
		Store.SmsCode held = store.smsCodes.get(account);
		return held != null && held.reqType.equals(reqType) && !code.isEmpty() && held.code.equals(code);
	}

	/** 同名企业共用一个企业编码 */
	private String entCodeOf(String entName) {
		for (Store.Account other : store.accounts.values()) {
			if (other.entName != null && other.entName.equals(entName)) {
				return other.entCode;
			}
		}
		return "E" + store.nextId++;
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
