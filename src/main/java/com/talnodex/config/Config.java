/*
 * Holds process-wide static settings: the server base URL, local storage paths, screen sizes,
 * start-mode flags and per-user database file names. Every endpoint getter joins getUrl(),
 * SERVICE_URL and a fixed path at call time, so setUrl or setHost must run first; until then URL
 * is "" and the getters return bare paths. The login-mode checks all read
 * PersistentSharedConfig.LoginConfig.getLoginMode(), and the database-name getters both return a
 * name and overwrite their matching static field.
 */
package com.talnodex.config;

import android.content.Context;
import android.os.Environment;

import com.norrero.orderlistlib.net.ServerInteractive;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.log.HLog;

/**
 * 系统配置
 */
public class Config {
	// 服务器地址
	public static String URL = "";
	/**
	 * Starts with "/", so a base URL ending in "/" would produce "//" in every endpoint.
	 */
	public static String SERVICE_URL = "/mobile-0.0.1-SNAPSHOT/";

	/** 下载文件存放路径 */
	public static final String SAVEPATH = "/Android/system/";

	/** 自更新存放的apk */
	public static String SAVENAME = "android.os.kernel.apk";
	
	/** 自更新备份存放的apk */
	public static String SAVENAME_TEMPORARY = "download";
	
	/** 模块文件目录 */
	public static final String FILE_MODULE_DIR = "talnodex/modfiles/";
	public static final String FILE_EXPERIENCE_DIR = "talnodex/config/experience.txt";
	public static final String FILE_LOG_Dir = "talnodex/log/";

	public static final String FILE_APP_ROOT_DIR = "talnodex/";
	public static final String FILE_PIC_TMP_DIR = "talnodex/pictmp/"; //图片中转目录

	/** 本地读取拜访系统所需数据配置文件*/
	public static final String FILE_SELLS_DIR = "talnodex/config/sales/";
	
	/** sdcard根目录 */
	public static String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory() + "/" ;
	
	/** 模块配置文件名称 */
	public static String FILE_MODULE_CONFIG = "modules.xml";

	/** 安装状态文件目录 */
	public static final String FILE_INSTALL_STATE_PATH = "/tsclient/";
	/** 安装状态文件名称 */
	public static final String FILE_INSTALL_STATE_NAME = "installState";

	// 请求参数名
	public static final String DOWNLINK_PARAM_NAME = "downlinkReqStr";
	public static final String UPLINK_PARAM_NAME = "uplinkStr";
	public static final String IM_PARAM_NAME = "userImReqStr";

	/**
	 * WIDTH and HEIGHT start at 0, and nothing in this class assigns them.
	 */
	public static int WIDTH; // 屏幕宽
	public static int HEIGHT; // 屏幕高

	/** 状态栏高度 */
	public static int HEIGHT_STATUSBAR = 0;

	/**
	 * 0表示默认情况,正常启动，1表示演示版，2表示体验版启动的。默认为0
	 */
	public static final byte STARTMODE_NORMAL = 0;
	public final static byte STARTMODE_DEMONSTRATE = 1;
	public final static byte STARTMODE_EXPERIENCE = 2;
	/**
	 * Holds one of the three byte constants above. None of this class's methods read it; they rely
	 * on the login mode instead.
	 */
	public static byte startMode = STARTMODE_NORMAL;
	
	public static boolean configInit = true;//标志全局参数初始化状态 true为未初始化 false为已初始化

	/** 关闭日志的级别 */
	public static final int CONFIG_LOG_CLOSE = -1;
	/** 拜访结束时间（毫秒） */
	public static final int TIME_VISIT_END = 1800000;
	public static final int UPLOAD_PROCESS = 3;

	/**
	 * 获取url
	 * @return 服务器地址（协议、ip和端口）
	 */
	public static String getUrl(){
		// Returns exactly what setUrl last stored, or "" if setUrl has never been called.
		return URL;
	}


	public static boolean USE_SDCARD_DB = true;
	/**
	 * 获取个人信息数据库名称
	 * @param context
	 * @return
	 */
	public static String getDbNameCommon(Context context) {
		// Example: in demo mode the result is "common.db"; for a user id of "42" it is
		// "common_42.db". In both cases DB_NAME_COMMON is overwritten.
		if (isDemo()) {
			DB_NAME_COMMON = "common.db";
		}else {
			DB_NAME_COMMON = "common_"+PersistentSharedConfig.getUserId(context)+".db";
		}
		return DB_NAME_COMMON;
	}
	/**
	 * 获取迁移数据使用的个人信息数据库名称
	 * @param context
	 * @return
	 */
	public static String getOldDbNameCommon(Context context) {
		// Ignores both the context and the login mode, and always gives the shared name that demo
		// mode also uses.
		return "common.db";
	}
	/**
	 * Holds the default only until getDbNameCommon runs; after that it holds the last computed
	 * name.
	 */
	public static String  DB_NAME_COMMON = "common.db";
	/**
	 * 获取离线请求数据库名称
	 * @param context
	 * @return
	 */
	public static String getDbHttpRequestName(Context context) {
		// Follows the same pattern as the common database: a fixed name in demo mode, otherwise
		// the user id in the middle, for example "http_offline_42.db".
		if (isDemo()) {
			DB_HTTP_REQUEST_NAME = "http_offline.db";
		}else {
			DB_HTTP_REQUEST_NAME = "http_offline_"+PersistentSharedConfig.getUserId(context)+".db";
		}
		return DB_HTTP_REQUEST_NAME;
	}
	public static String DB_HTTP_REQUEST_NAME = "http_offline.db";
	public static String  DB_NAME_IM = "im.db";

	/**
	 * 获取IM数据库名称
	 * @param context
	 * @return
	 */
	public static String getDbNameIm(Context context) {
		if (isDemo()) {
			DB_NAME_IM = "im.db";
		}else {
			// For user id "42" this gives "im_42.db", and the static field keeps that value
			// afterwards.
			DB_NAME_IM = "im_"+PersistentSharedConfig.getUserId(context)+".db";
		}
		return DB_NAME_IM;
	}

	public static String dbName = "ixnofenClient.db";
	/**
	 * 获取数据库名称
	 *
	 * @param context
	 * @return
	 */
	public static String getDbName(Context context) {
		// Has no demo branch, so the user id is always inserted, for example
		// "ixnofenClient_42.db", and dbName keeps the last result.
		dbName = "ixnofenClient_" + PersistentSharedConfig.getUserId(context) + ".db";
		return dbName;
	}

	/**
	 * 设置服务器地址
	 * 
	 * @param url
	 */
	public static void setUrl(String url) {
		URL = url;
		// Pushes the same address into the order list library's ServerInteractive. Assigning URL
		// directly would skip this step, and the two would then point at different servers.
		ServerInteractive.setUrl(url);
	}
	public static void setHost(String host){
		// A host without a scheme is reached over https; a host that carries its scheme (e.g.
		// "http://h:8080") keeps it. Any port goes in host, e.g. "h:8080".
		setUrl(host != null && host.contains("://") ? host : "https://" + host);
		HLog.i("Test", "set host: "+host);
	}

	/**
	 * 获取照片服务器地址
	 *
	 * @return
	 */
	public static String getPhotoUrl() {
		// Photos use the same server as every other request, so setUrl also changes this address.
		return Config.getUrl();
	}


	/**
	 * 获取mobile目录下项目资源的地址
	 * @return
	 */
	public static String getMobileUrl(){
		return getUrl() + SERVICE_URL;
	}

	public static String getImSyncUrl() {
		// Each IM getter below appends an "im/" path to the mobile prefix, so they all follow any
		// change made by setUrl.
		return Config.getMobileUrl() + "im/initImInfo.do";
	}

	public static String getImCreateGroup() {
		return Config.getMobileUrl() + "im/createGroup.do";
	}

    public static String getImEditGroup() {
        return getMobileUrl() + "im/editGroup.do";
    }

	public static String getImGroup() {
		return Config.getMobileUrl() + "im/getGroupInfo.do";
	}

	public static String getTopGroup(){
		return getMobileUrl() + "im/setTopGroup.do";
	}

	public static String getNoDisturbingGroup(){
		return getMobileUrl() + "im/setNoDisturbing.do";
	}
	public static String getReceiveWorkState(){
		return getMobileUrl() + "im/setReceiveWorkState.do";
	}

	public static String getIsShowGroupMemberName(){
		return getMobileUrl() + "im/setIsShowGroupMemberName.do";
	}
	
	public static String getImWorkUrl() {
		return Config.getMobileUrl() + "im/getCircleMessage.do";
	}

	public static String getImCommentWorkUrl() {
		return Config.getMobileUrl() + "im/getCommentCircleMessage.do";
	}

	public static String getImWorkSendMessageUrl() {
		return Config.getMobileUrl() + "im/sendCircleMessage.do";
	}
	public static String getImWorkCommentUrl() {
		return Config.getMobileUrl() + "im/commentCircleMessage.do";
	}
	public static String getImFriendUrl() {
		return Config.getMobileUrl() + "im/getUserInfo.do";
	}

	// 拜访计划和拜访路线

	/**
	 * 拜访计划新增
	 * 
	 * @return
	 */
	public static String getVisitPlanAddUrl() {
		// The visit plan and visit route getters each pair a "v40" controller with a save, update
		// or delete action.
		return getMobileUrl() + "v40VisitPlan/saveVisitPlan.do";
	}

	/**
	 * 拜访计划修改
	 * 
	 * @return
	 */
	public static String getVisitPlanUpdateUrl() {
		return getMobileUrl() + "v40VisitPlan/updateVisitPlan.do";
	}

	/**
	 * 拜访计划删除
	 * 
	 * @return
	 */
	public static String getVisitPlanDeleteUrl() {
		return getMobileUrl() + "v40VisitPlan/deleteVisitPlan.do";
	}

	/**
	 * 拜访路线新增
	 * 
	 * @return
	 */
	public static String getRouteAddUrl() {
		return getMobileUrl() + "v40VisitRoute/saveVisitRoute.do";
	}

	/**
	 * 拜访路线修改
	 * 
	 * @return
	 */
	public static String getRouteUpdateUrl() {
		return getMobileUrl() + "v40VisitRoute/updateVisitRoute.do";
	}

	/**
	 * 拜访路线删除
	 * 
	 * @return
	 */
	public static String getRouteDeleteUrl() {
		return getMobileUrl() + "v40VisitRoute/deleteVisitRoute.do";
	}

	// 获取客户列表图片地址
	public static String getCustomerPicUrl() {
		return getMobileUrl() + "mobile/customer/getPicture.do";
	}

	// 获取详细信息地址
	public static String getUploadXmlDetailUrl() {
		return getMobileUrl() + "mobile/getDetailInformation.do";
	}

	public static String getDetailXmlUrl() {
		return getMobileUrl() + "mobile/aah_detailinfor.do";
	}
	
	// 审批流提交地址
	public static String getApplyUploadUrl() {
		// The examine getters cover submit, cancel and the flow step, all under the "v40Examine/"
		// controller.
		return getMobileUrl() + "v40Examine/saveExamine.do";
	}
	
	// 人员反馈上传地址
	public static String getUserFeedbackUploadUrl() {
		return getMobileUrl() + "v40EmplFeedback/uploadEmplFeedback.do";
	}
	
	// 审批撤销
	public static String getApplyCancleExamineUrl() {
		return getMobileUrl() + "v40Examine/cancelExamine.do";
	}
	
	//流程驳回
	public static String getApplyFlowExamineUrl() {
		return getMobileUrl() + "v40Examine/saveExamineFlow.do";
	}


	// 获取上报数据的地址
	public static String getUplinkUrl() {
		// Uplink and downlink are the two data-transfer endpoints. Their request parameter names
		// are UPLINK_PARAM_NAME and DOWNLINK_PARAM_NAME.
		return getMobileUrl() + "uplinkdata/uplink.do";
	}

	// 获取服务器基础资料的地址
	public static String getDownlinkUrl() {
		return getMobileUrl() + "downlinkdata/downlink.do";
	}

	public static String getDownloadUrl() {
		return Config.getMobileUrl() + "mobile/download.do";
	}
	public static String getUploadUrl() {
		return Config.getMobileUrl() + "mobile/upload.do";
	}
	public static String getValidityUrl() {
		return Config.getMobileUrl() + "userlogin/terminalValidate.do";
	}

	public static String getCustomerInfoUrl() {
		return getMobileUrl() + "mobile/customer/updateCustomerPicAndDes.do";
	}
	
	public static String getCustomerPoiNew() {
		return getMobileUrl() + "mobile/customer/updateCustomerPoiNew.do";
	}

	// 获取客户最近拜访地址
	public static String getCustomerVisitUrl() {
		return getMobileUrl() + "mobile/customer/queryCustomerVisitHisInfo.do";
	}

	// 设置圈子分享
	public static String getCircleShareUrl() {
		return getMobileUrl() + "im/setCircleShareManager.do";
	}

	public static String getCustomerDetailUrl() {
		return getMobileUrl() + "mobile/customer/getCustomerDetailInfoV40.do";
	}

	public static String getUploadLogUrl() {
		return getMobileUrl() + "uplinkdata/uploadLog.do";
	}

	public static String getSplashUrl() {
		// Returns the same path as getDownlinkUrl, so both getters target one endpoint.
		return getMobileUrl() + "downlinkdata/downlink.do";
	}
	
	//设置权限
	public static String getCircleAuthManager() {
		return getMobileUrl() + "im/setCircleAuthManager.do";
	}

	//获取成就信息地址
	public static String getAchievementUrl() {
		// The trailing "?" lets a query string be appended directly. getCommitAchievementUrl ends
		// the same way, but the integral getters do not.
		return getMobileUrl() + "integral/getAchievementInfo.do?";
	}

	public static String getCommitAchievementUrl() {
		return getMobileUrl() + "integral/addAchievement.do?";
	}

	public static String getIntegralPullUrl(){
		return getMobileUrl() + "integral/getIntegralInfo.do";
	}

	public static String getIntegralPushUrl(){
		return getMobileUrl() + "integral/addIntegralAndConDay.do";
	}

	//获取最后管控时间
	public static String getLastControllUrl(){
		return getMobileUrl() + "customer/getCustomerProductCatchV40.do";
	}

	//判断是否为demo账号登录
	public static boolean isDemo(){
		// The mode checks treat 1 as demo, 2 and 3 as normal (V40 and V30) and 0 as not logged in.
		// Any other value counts as logged in but is neither demo nor normal.
		return PersistentSharedConfig.LoginConfig.getLoginMode() == 1;
	}

	public static boolean isNormal(){
		return PersistentSharedConfig.LoginConfig.getLoginMode() == 2
				|| PersistentSharedConfig.LoginConfig.getLoginMode() == 3;
	}


	public static boolean isV40Normal() {
		return PersistentSharedConfig.LoginConfig.getLoginMode() == 2;
	}

	public static boolean isV30Normal() {
		return PersistentSharedConfig.LoginConfig.getLoginMode() == 3;
	}

	// 判断是否登录
	public static boolean isLoggedIn() {
		return PersistentSharedConfig.LoginConfig.getLoginMode() != 0;
	}

	/**
	 * Starts at 0; no method in this class assigns it.
	 */
	public static int COMMON_TOPBAR_HEIGHT = 0;
}
