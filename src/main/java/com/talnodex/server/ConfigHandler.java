/*
 * Loads the runtime settings held in ConfigConstant and the log settings handled by LogUtil,
 * either from a JSON config string or from their defaults. initConfig picks the source: the stored
 * user's confData when logged in and the user record is found, otherwise the defaults. setConfig
 * skips all work when the string equals the one ConfigConstant last recorded. Otherwise it resets
 * every value to its default, and then matchConfigsKey overlays only the keys present in the
 * string. Nested location and photo settings are parsed by helper methods into LocationConfig
 * objects and a PhotoConfig list.
 */
package com.talnodex.server;

import android.content.Context;
import android.text.TextUtils;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.config.ConfigConstant;
import com.talnodex.dao.config.LocationConfig;
import com.talnodex.dao.config.PhotoConfig;
import com.talnodex.log.HLog;
import com.talnodex.logutil.LogUtil;
import com.talnodex.user.UserInfo;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHandler {
	private static final String TAG = "ConfigHandler";
	private Context mContext;
	private DbOperator m_db;
	private static final String TABLE_NAME_CONFIG = "ixnofen_config_tb";
	private static final String TABLE_COLNUM_VALUE = "value";
	// 周报
	private static final String WORK_SUB_CONFIG = "workSub";
	// 消息提示音配置信息key
	private static final String NOTICE_CONFIG = "shakeInterval";
	// 离线数据上传间隔配置信息key
	private static final String OFFLINE_CONFIG = "offlineInterval";
	// 离线、已删除的客户、拜访、订单 保存时间 单位秒
	private static final String CLEAR_CONFIG = "offlineDataTime";
	// 存储卡限制配置信息key
	private static final String SD_LIMIT_CONFIG = "spaceLimit";
	// 新增定位上传频率配置
	public final static String ADD_LOCATION_KEY_CONFIG = "addLocation";
	// 自动签到、签退定位上传频率配置
	public final static String AUTO_LOCATION_KEY_CONFIG = "autoLocation";
	// 拜访定位上传频率配置
	public final static String VISIT_LOCATION_KEY_CONFIG = "visitLocation";
	// 行进间定位上传频率配置
	public final static String TRAVEL_LOCATION_KEY_CONFIG = "travelLocation";
	// 考勤定位上传频率配置
	public final static String ATTEND_LOCATION_KEY_CONFIG = "attendLocation";
	// 定位配置中的key
	private static final String LOC_ACTIVATE = "activate";// 配置开关;0,打开；1，关闭
	private static final String LOC_BEGIN_TIME = "beginTime"; // 定位开始时间,如09:00
	private static final String LOC_DURATION = "locationTimeLong";// 定位总时长，分钟
	private static final String LOC_END_TIME = "endTime";// 定位结束时间,如09:00
	private static final String LOC_GPS_OFFSET = "gpsoffset";// GPS切网络定位偏移量
	private static final String LOC_GPS_SWITCH = "gpsSwitch";// GPS定位开关;0,打开；1，关闭
	private static final String LOC_INTERVAL = "locInterval";// 间隔时间
	private static final String LOC_NET_OFFSET = "netoffset";// 基站切GPS定位偏移量
	private static final String LOC_NET_SWITCH = "netSwitch";// 基站定位开关;0,打开；1，关闭
	private static final String LOC_PERIOD = "locPeriod";// 星期几需要定位，如1,2,4,6,7 分别代表周一到周日
	private static final String LOC_REPEAT = "locationAgainTimes";// 定位间隔次数
	private static final String LOC_STRATEGY = "strategy";// 切网策略；0,GPS->网络定位;1,网络定位->GPS;2,仅GPS；3,仅网络；4,单次GPS，单次网络
	// 客户跟进阶段配置信息的KEY
	private static final String VISIT_ITEM_CONFIG = "visitItem";
	// 客户拜访频率配置信息key
	private static final String PLAN_SHOW_CONFIG = "planPeriod";
	/**
	 * Key whose int value is passed to ConfigConstant.setReportSyncInterval; like the other
	 * interval keys, it is only applied when present in a value object.
	 */
	private static final String REPORT_SYNC_INTEVAL = "reportSyncInterval";
	public static final String ACCOMPANY_VISIT = "accompanyVist";
	// 日志等级配置的KEY
	public final static String HLOG_CONFIG = "hlogConfig";
	public static final String MONITOR_KEY_CONFIG = "monitorInterval";
	public static final String SYNC_KEY_CONFIG = "syncInterval";
	// 上传编码照片的设置
	private static final String PHOTO_CONFIG = "photoConfig";
	/**
	 * Keys read from each object in the photoConfig array; either may be absent, which leaves that
	 * PhotoConfig field unset.
	 */
	private static final String PHOTO_CATEGORY = "category";
	private static final String PHOTO_TYPENAME = "typeName";

	/**
	 * Only keeps the context and the shared DbOperator instance; no settings are applied until
	 * initConfig or setConfig is called.
	 */
	public ConfigHandler(Context context) {
		m_db = DbOperator.getInstance(context);
		mContext = context;
	}

	/**
	 * 
	 * @Title: initConfig
	 * @Description: apply the logged-in user's config, or the defaults
	 * @param
	 * @return void
	 * @throws
	 */
	public void initConfig() {
		// The logged-in path looks up the user by the id kept in PersistentSharedConfig; a missing
		// user record falls back to the defaults, just like the logged-out case.
		if (Config.isLoggedIn()) {
			UserInfo.UserInfoDao userDao = new UserInfo.UserInfoDaoImpl(mContext);
			UserInfo userInfo = userDao.getUserInfoByAccount(PersistentSharedConfig.getUserId(mContext));
			if (userInfo != null) {
				// Goes through setConfig, so an empty or unchanged confData string is handled
				// there.
				setConfig(userInfo.getConfData());
			} else {
				setDefaultConfig(mContext);
			}
		} else {
			setDefaultConfig(mContext);
		}
	}

	/**
	 * 
	 * @Title: setConfig
	 * @Description: set config in system
	 * @param @param configData
	 * @return void
	 * @throws
	 */
	public void setConfig(String configData) {
		if (configData == null || TextUtils.isEmpty(configData)) {
			setDefaultConfig(mContext);
			return;
		}
		HLog.d(TAG, "configData:" + configData);
		// matching all configs one by one
		boolean configDataChanaged = true;
		// When no string is cached, or the cached one differs, the data is parsed; an identical
		// string returns without touching any value.
		if (ConfigConstant.getConfigData() != null) {
			if (configData.equals(ConfigConstant.getConfigData())) {
				configDataChanaged = false;
			}
		}
		if (configDataChanaged) {
			HLog.d(TAG, "configDataChanaged");
			// The reset must come first: matchConfigsKey only sets keys that are present, so
			// without it a key dropped from new data would keep its previous value.
			ConfigConstant.setDefaultValues();
			matchConfigsKey(configData);
		}
	}

	/**
	 * 
	 * @Title: setDefaultConfig
	 * @Description: set default config in system
	 * @param
	 * @return void
	 * @throws
	 */
	public static void setDefaultConfig(Context context) {
		// Static so it can be called without an instance; it resets both the ConfigConstant values
		// and the log settings.
		HLog.d(TAG, "setDefaultConfig");
		ConfigConstant.setDefaultValues();
		LogUtil.setDefaultLogConfig(context);
	}

	/**
	 * 
	 * @Title: matchConfigsKey
	 * @Description:
	 * @param @param value
	 * @return void
	 * @throws
	 */
	private void matchConfigsKey(String value) {
		try {

			// Expects a JSON array of objects; only elements carrying a value object are read, and
			// later elements overwrite keys set by earlier ones. A JSONException, such as a
			// missing nested object or a non-numeric value read with getInt, stops the loop and
			// leaves the values set so far in place.
			JSONArray jsonArray = new JSONArray(value);
			// An empty array leaves the defaults applied by setConfig and records no config
			// string.
			if (jsonArray.length() == 0) {
				return;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obt = jsonArray.getJSONObject(i);
				if (obt.has("value")) {
					JSONObject mJson = obt.getJSONObject("value");
					if (mJson.has(NOTICE_CONFIG)) {
						ConfigConstant.setShakeInterval(mJson.getInt(NOTICE_CONFIG));
					}
					if (mJson.has(OFFLINE_CONFIG)) {
						ConfigConstant.setOfflineInterval(mJson.getInt(OFFLINE_CONFIG));
					}
					if (mJson.has(SD_LIMIT_CONFIG)) {
						ConfigConstant.setSpaceLimit(mJson.getInt(SD_LIMIT_CONFIG));
					}
					if (mJson.has(PLAN_SHOW_CONFIG)) {
						ConfigConstant.setPlanPeriod(mJson.getString(PLAN_SHOW_CONFIG));
					}
					if (mJson.has(VISIT_ITEM_CONFIG)) {
						matchVisitItem(mJson.getString(VISIT_ITEM_CONFIG));
					}
					if (mJson.has(WORK_SUB_CONFIG)) {
						matchWorkSub(mJson.getString(WORK_SUB_CONFIG));
					}
					if (mJson.has(CLEAR_CONFIG)) {
						matchCleanData(mJson.getInt(CLEAR_CONFIG));
					}
					if (mJson.has(PHOTO_CONFIG)) {
						matchPhotoConfig(mJson.getString(PHOTO_CONFIG));
					}
					if (mJson.has(ADD_LOCATION_KEY_CONFIG)) {
						ConfigConstant.setAddLocation(matchLocationConfig(mJson.getString(ADD_LOCATION_KEY_CONFIG)));
					}
					if (mJson.has(AUTO_LOCATION_KEY_CONFIG)) {
						ConfigConstant.setAutoLocation(matchLocationConfig(mJson.getString(AUTO_LOCATION_KEY_CONFIG)));
					}
					if (mJson.has(VISIT_LOCATION_KEY_CONFIG)) {
						ConfigConstant.setVisitLocation(matchLocationConfig(mJson.getString(VISIT_LOCATION_KEY_CONFIG)));
					}
					if (mJson.has(TRAVEL_LOCATION_KEY_CONFIG)) {
						ConfigConstant.setTravelLocation(matchLocationConfig(mJson.getString(TRAVEL_LOCATION_KEY_CONFIG)));
					}
					if (mJson.has(ATTEND_LOCATION_KEY_CONFIG)) {
						ConfigConstant.setAttendLocation(matchLocationConfig(mJson.getString(ATTEND_LOCATION_KEY_CONFIG)));
					}
					if (mJson.has(MONITOR_KEY_CONFIG)) {
						ConfigConstant.setMonitorInterval(mJson.getInt(MONITOR_KEY_CONFIG));
					}
					if (mJson.has(SYNC_KEY_CONFIG)) {
						ConfigConstant.setSyncInterval(mJson.getInt(SYNC_KEY_CONFIG));
					}
					if (mJson.has(REPORT_SYNC_INTEVAL)) {
						ConfigConstant.setReportSyncInterval(mJson.getInt(REPORT_SYNC_INTEVAL));
					}
					if (mJson.has(ACCOMPANY_VISIT)) {
						ConfigConstant.setAccompanyVist(mJson.getInt(ACCOMPANY_VISIT));
					}
					// Log settings are decided per element: no hlogConfig key, or one that
					// LogUtil.setLogConfig rejects by returning false, restores the default log
					// config. As a result, the last element with a value object decides the log
					// settings.
					String logConfig = null;
					if (mJson.has(HLOG_CONFIG)) {
						logConfig = mJson.getString(HLOG_CONFIG);
					}
					if (logConfig == null) {
						LogUtil.setDefaultLogConfig(mContext);
					} else {
						if (!LogUtil.setLogConfig(logConfig, mContext)) {
							LogUtil.setDefaultLogConfig(mContext);
						}
					}
					// Recording the string after the element is applied is what lets setConfig
					// skip identical data later; it is stored only once an element with a value
					// object has been processed.
					ConfigConstant.setConfigData(value);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
/**
 * 匹配LocationConfig实体
 * */
	private LocationConfig matchLocationConfig(String string) {

		// Builds a fresh LocationConfig from a JSON object string; fields whose keys are missing
		// keep whatever LocationConfig starts with. On a JSONException the object is still
		// returned, holding only the fields read before the error.
		LocationConfig lc = new LocationConfig();
		try {
			JSONObject mJson = new JSONObject(string);

			if (mJson.has(LOC_ACTIVATE)) {
				// The switch is compared as text: only "0" turns it on, so "1", "01" or any other
				// value turns it off. The GPS and network switches below follow the same rule.
				String isOpen = mJson.getString(LOC_ACTIVATE);
				// 0 开启，1 关闭
				if (isOpen.equals("0")) {
					lc.setActivate(true);
				} else {
					lc.setActivate(false);
				}
			}

			if (mJson.has(LOC_BEGIN_TIME)) {
				lc.setBeginTime(mJson.getString(LOC_BEGIN_TIME));
			}
			if (mJson.has(LOC_DURATION)) {
				lc.setLocDuration(mJson.getInt(LOC_DURATION));
			}
			if (mJson.has(LOC_END_TIME)) {
				lc.setEndTime(mJson.getString(LOC_END_TIME));
			}
			if (mJson.has(LOC_GPS_OFFSET)) {
				lc.setGpsoffset(mJson.getInt(LOC_GPS_OFFSET));
			}
			if (mJson.has(LOC_GPS_SWITCH)) {
				String isOpen = mJson.getString(LOC_GPS_SWITCH);
				if (isOpen.equals("0")) {
					lc.setGpsSwitch(true);
				} else {
					lc.setGpsSwitch(false);
				}
			}
			if (mJson.has(LOC_INTERVAL)) {
				lc.setLocInterval(mJson.getInt(LOC_INTERVAL));
			}
			if (mJson.has(LOC_NET_OFFSET)) {
				lc.setNetoffset(mJson.getInt(LOC_NET_OFFSET));
			}
			if (mJson.has(LOC_NET_SWITCH)) {
				String isOpen = mJson.getString(LOC_NET_SWITCH);
				if (isOpen.equals("0")) {
					lc.setNetSwitch(true);
				} else {
					lc.setNetSwitch(false);
				}
			}
			if (mJson.has(LOC_PERIOD)) {
				lc.setLocPeriod(mJson.getString(LOC_PERIOD));
			}
			if (mJson.has(LOC_REPEAT)) {
				lc.setLocRepeat(mJson.getInt(LOC_REPEAT));
			}
			if (mJson.has(LOC_STRATEGY)) {
				lc.setStrategy(mJson.getInt(LOC_STRATEGY));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return lc;
	}

	private void matchVisitItem(String value) {

	}

	private void matchWorkSub(String value) {

	}

	/**
	 * 
	 * @Title: matchCleanData
	 * @Description: cache days from server ,change to seconds
	 * @param @param value
	 * @return void
	 * @throws
	 */
	private void matchCleanData(int value) {
		// The server sends days and the value is stored as seconds, e.g. 7 becomes 7 * 86400 =
		// 604800. The product is computed in int arithmetic, so values above 24855 days overflow.
		ConfigConstant.setOfflineDataTime(value * 24 * 60 * 60);
	}

	private void matchPhotoConfig(String value) {
		// A new list is always built and stored, replacing any earlier photo settings. An empty
		// array stores an empty list, and a JSONException stores only the entries parsed before
		// it.
		ArrayList<PhotoConfig> photoList = new ArrayList<PhotoConfig>();
		try {
			JSONArray mJsonArray = new JSONArray(value);
			if (mJsonArray != null && mJsonArray.length() > 0) {
				for (int i = 0; i < mJsonArray.length(); i++) {
					PhotoConfig photoConfig = new PhotoConfig();
					// Each element is turned back into text and reparsed as an object, so a
					// non-object element throws JSONException and ends the loop.
					JSONObject mJson = new JSONObject(mJsonArray.get(i).toString());
					if (mJson.has(PHOTO_TYPENAME)) {
						photoConfig.setTypeName(mJson.getString(PHOTO_TYPENAME));
					}
					if (mJson.has(PHOTO_CATEGORY)) {
						photoConfig.setCategory(mJson.getString(PHOTO_CATEGORY));
					}
					photoList.add(photoConfig);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ConfigConstant.setPhotoConfig(photoList);
	}
}
