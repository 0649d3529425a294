/*
 * Maps one row of the common database's user_info table per account through xUtils annotations.
 * saveUserInfo loads the row for an account or starts a new one, overwrites each field the JSON
 * supplies, records the enterprise code in AccountInfo, and saves through UserInfoDaoImpl, whose
 * saveOrUpdate reuses the stored id so the account keeps a single row.
 */
package com.talnodex.user;

import android.content.Context;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.entity.BaseEntity;
import com.talnodex.log.HLog;
import com.talnodex.util.db.DaoConfigFactory;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONObject;

/**
 * 登录用户的个人与企业信息，保存在共用库的 user_info 表中，按账号区分
 */
@Table(name = "user_info")
public class UserInfo extends BaseEntity {
	private static final String TAG = "UserInfo";

	/**
	 * Required column; lookups and the id reuse in saveOrUpdate both match on it.
	 */
	@NotNull
	@Column(column = "account")
	private String account;

	@Column(column = "headerUrl")
	private String headerUrl;

	@Column(column = "entCode")
	private String entCode;

	@Column(column = "entName")
	private String entName;

	@Column(column = "empCode")
	private String empCode;

	@Column(column = "empName")
	private String empName;

	@Column(column = "dptName")
	private String dptName;

	@Column(column = "email")
	private String email;

	@Column(column = "entPicPath")
	private String entPicPath;

	/**
	 * Primitive, so a row without a time reads as 0.
	 */
	@Column(column = "loginTime")
	private long loginTime;

	@Column(column = "confData")
	private String confData;

	@Column(column = "duty")
	private String duty;

	@Column(column = "telphone")
	private String telphone;

	/**
	 * 把登录（或登录校验）接口的应答存为账号 account 的用户信息，同名的字段覆盖已存的值；
	 * 企业编码同时记入 AccountInfo。保存失败时返回 null。
	 */
	public static UserInfo saveUserInfo(Context context, String account, JSONObject json) {
		UserInfoDao dao = new UserInfoDaoImpl(context);
		UserInfo userInfo = dao.getUserInfoByAccount(account);
		if (userInfo == null) {
			userInfo = new UserInfo();
			userInfo.account = account;
		}
		// Each field is replaced only when the key is present and not null: {"email":null} keeps
		// the old email, and {"entCode":123} stores "123".
		userInfo.headerUrl = opt(json, "headerUrl", userInfo.headerUrl);
		userInfo.entCode = opt(json, "entCode", userInfo.entCode);
		userInfo.entName = opt(json, "entName", userInfo.entName);
		userInfo.empCode = opt(json, "empCode", userInfo.empCode);
		userInfo.empName = opt(json, "empName", userInfo.empName);
		userInfo.dptName = opt(json, "dptName", userInfo.dptName);
		userInfo.email = opt(json, "email", userInfo.email);
		userInfo.entPicPath = opt(json, "entPicPath", userInfo.entPicPath);
		// A missing or non-numeric loginTime keeps the previous value.
		userInfo.loginTime = json.optLong("loginTime", userInfo.loginTime);
		userInfo.confData = opt(json, "confData", userInfo.confData);
		userInfo.duty = opt(json, "duty", userInfo.duty);
		userInfo.telphone = opt(json, "telphone", userInfo.telphone);
		// Written before the save, so AccountInfo gets the code even when the save then fails.
		PersistentSharedConfig.AccountInfo.setEntCode(userInfo.entCode);
		return dao.saveOrUpdate(userInfo) ? userInfo : null;
	}

	private static String opt(JSONObject json, String key, String old) {
		// toString lets numbers and booleans from the JSON become strings.
		return json.has(key) && !json.isNull(key) ? json.opt(key).toString() : old;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getEntCode() {
		return entCode;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public String getEmpCode() {
		return empCode;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getDptName() {
		return dptName;
	}

	public String getEmail() {
		return email;
	}

	public String getEntPicPath() {
		return entPicPath;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public String getConfData() {
		return confData;
	}

	public String getDuty() {
		return duty;
	}

	public String getTelphone() {
		return telphone;
	}

	/**
	 * 用户信息的存取
	 */
	public interface UserInfoDao {
		/**
		 * 账号的用户信息，没有时为 null
		 */
		UserInfo getUserInfoByAccount(String account);

		/**
		 * 按账号保存：已有该账号的记录时更新，否则新增
		 */
		boolean saveOrUpdate(UserInfo userInfo);
	}

	public static class UserInfoDaoImpl implements UserInfoDao {
		private final DbUtils mDbUtils;

		public UserInfoDaoImpl(Context context) {
			// Each instance opens the common database by name through the shared DAO config.
			mDbUtils = DbUtils.create(DaoConfigFactory.createDaoConfig(context, Config.getDbNameCommon(context)));
		}

		@Override
		public UserInfo getUserInfoByAccount(String account) {
			try {
				// findFirst gives null when no row matches the account.
				return mDbUtils.findFirst(Selector.from(UserInfo.class).where("account", "=", account));
			} catch (DbException e) {
				// A database error is logged and also returns null, so callers see it the same as
				// no row.
				HLog.i(TAG, "get user info exception: " + e.getCause());
				return null;
			}
		}

		@Override
		public boolean saveOrUpdate(UserInfo userInfo) {
			try {
				// With no id yet the stored row for the same account lends its id, so saveOrUpdate
				// updates that row instead of inserting a second one.
				if (userInfo.getId() == 0) {
					UserInfo old = getUserInfoByAccount(userInfo.account);
					if (old != null) {
						userInfo.setId(old.getId());
					}
				}
				mDbUtils.saveOrUpdate(userInfo);
				return true;
			} catch (DbException e) {
				HLog.i(TAG, "save user info exception: " + e.getCause());
				return false;
			}
		}
	}
}
