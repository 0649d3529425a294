/*
 * Runs an in-app update check and APK download as an Android service. On creation it reads the
 * installed version and picks a download directory. It then resumes from the state saved by the
 * last run, checks the network, and asks the server for the latest version with an async HTTP GET.
 * The response feeds three steps: comparing the versions, checking an APK that is already
 * downloaded, and choosing whether to download based on the forced flag and the user's network
 * setting. Downloads run on a separate thread that resumes from the temporary file's size and
 * reports back through threadCallbacksetState. setState carries every outcome: it saves the state
 * to shared preferences, broadcasts some states, notifies a bound callback, posts notifications
 * and stops the service, while request and download failures are retried through a Handler.
 */
package com.talnodex.userdefined.upgrade;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.about.AboutActivity;
import com.talnodex.userdefined.setting.DownloadSettingActivity;
import com.talnodex.util.NetWorkTools;
import com.talnodex.util.ToastTools;
import com.talnodex.util.Tools;
import com.talnodex.util.db.SharedPreferenceTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：版本升级服务类 定义了升级的流程
 */
public class UpgradeService extends Service implements UpgradeDownloadThread.DownloadThreadCallback {
    private static String tag = "UpgradeService";

    /** 本地文件记录已下载文件的大小，存放如下“版本号： 已下载文件的大小” */
    private static String KEY_UPGRADE_DOWNLOAD_SIZE = "upgrade_download_size_key";

    /** 升级版本判断的key值 */
    public static String KEY_UPGRADE_SERVER_VERSION = "key_upgrade_server_version";
    
    /** 服务端最新版本文件MD5的key值 */
    public static String KEY_UPGRADE_FILE_MD5 = "upgrade_download_FileMd5";

    /** 设置APP版本升级的文件地址 数据结构：String */
    public static String mApkDir = "";

    /** 对应的存储APP版本升级的各状态值 状态在APP内部使用 数据结构：int */
    public static String STATE_UPGRADE = "state_upgrade";

    /** 更新简介 */
    public static String UPGRADE_SUMMARY = "upgrade_summary";
    
    /** 更新标题 */
    public static String UPGRADE_TITLE = "upgrade_title";

    /** APP版本升级广播的action */
    public static String ACTION_UPGRADE = "action_upgrade_version";

    /** APP版本升级广播的key值 */
    public static String ACTION_UPGRADE_STATE_KEY = "action_upgrade_key";

    /** APP版本升级已下载完成，等待安装、 状态对应的key值 */
    public static String ACTION_TO_INSTALL_UPDATE = "action_to_install_update";

    /** APP版本升级正在下载 ，状态对应的key值 */
    public static String ACTION_DOWNLOADING_UPDATE = "action_downloading_update";

    /** 请求的服务端版本不正常 ，状态对应的key值 */
    public static String ACTION_REQUEST_SVERSION_ERROR = "action_request_sversion_error";
    
    /** 下载的文件不正常，MD5不正确或者下载的文件为0 ，状态对应的key值 */
    public static String ACTION_DOWNLOADEDFILE_WRONG = "action_downloadedfile_wrong";

    /** 发现新版本，等待手动下载 ， 状态对应的key值 */
    public static String ACTION_HASNEWVERSION = "action_upgrade_hasnewversion";

    /** 当前应用不需要升级或者不更新升级,本地也没有新的APK ，不启动下载线程 */
    public static final int STATE_NOT_NEED_UPDATE = 0;

    /** 升级准备安装 */
    public static final int STATE_TO_INSTALL_UPDATE = 1;

    /** 正在下载中 */
    public static final int STATE_DOWNLOADING_UPDATE = 2;

    /** 发现新版本，等待手动下载 */
    public static final int STATE_HASNEWVERSION = 3;
    
    /** 错误码：APK目录异常*/
    public static final int STATE_APKDIR_ERROR = 402;
    
    /** 错误码：获取服务端数据异常*/
    public static final int STATE_REQUEST_SVERSION_ERROR = 403;
    
    /** 错误码：下载完成APK文件大小为0或者异常 */
    public static final int STATE_DOWNLOADEDFILE_WRONG = 404;
    
    /** 错误码：无网络 */
    public static final int STATE_NETWORK_ERROR = 405;
    
    /** 错误码：下载异常 */
    public static final int STATE_DOWNLOAD_ERROR = 401;
    
    /**
     * Filled from the response's versionSummary and saved under UPGRADE_SUMMARY only when the
     * server version is higher than the installed one.
     */
    private String upgradeSummary;
    
    /**
     * Filled from the response's versionTitle and saved under UPGRADE_TITLE under the same
     * condition as the summary.
     */
    private String upgradeTitle;

    /**
     * Application context set in init; the preference, file and notification helpers all use it,
     * so init must run before startUpgrade.
     */
    private Context mContext;

    /** 接口地址转向URL */
    private String requestBaseUrl = "";
    /**
     * Sent as the "type" field of the request JSON.
     */
    private static final String requestType = "latestVersion";
    
    /**
     * MD5 from the latest server response; static so the static isLocalAndServerMd5Same can also
     * compare against it when the saved MD5 differs.
     */
    private static String serviceMd5String;
    /**
     * Version name read from the completed APK in checkForUpgradeState; empty or null when there
     * is no readable file.
     */
    private String apkVersionName;
    
    /** 是否需要升级 */
    private String serviceUpdateFlag = "0";
    
    private String mDownloadUrl;
    
    /** 更新VersionName*/
    private String serviceVersionName;
    
    /** 应用程序的package name*/
    private String curPackageName;
    /**
     * User id from PersistentSharedConfig, sent as deviceId in the request.
     */
    private String deviceId = "";
    
    /** 应用程序当前的versionName*/
    private String curVersionName;
    
    /** 当前应用版本是否比服务器版本更新 */
    private boolean isCurVersionNewerThanSerVersion = true;
    
    /** 升级文件与服务端的版本号是否一致 */
    private boolean isApkFileAndServiceVersionSame = false;
    
    /** 强制下载标志 */
    public static boolean isForcedDownlaod = false;

    /**
     * Created lazily by initHandler on the thread that runs init (onCreate), so its messages are
     * handled on that thread's looper.
     */
    private UpgradeHandler mUpgradeHandler;

    /**
     * In-memory copy of the saved state. While retries are still pending, request and download
     * errors leave it unchanged, and STATE_TO_INSTALL_UPDATE is only stored after the MD5 check
     * passes.
     */
    public int mUpgradeState = STATE_NOT_NEED_UPDATE;

    /**
     * Kept so that setmDowloadCallback can pass a callback bound later on to a download that is
     * already running.
     */
    private UpgradeDownloadThread mUpgradeDownloadThread;

    /**
     * Set by a bound client and cleared in onUnbind; stateCallBack skips the call while it is
     * null.
     */
    private DowloadCallback mDowloadCallback;

    /** 重试请求服务器数据 */
    private int RETRY_REQUEST_SERVER_NUM = 0;
    /**
     * The counter is increased before it is compared, so failures 1 to 10 each schedule a retry
     * and the 11th resets the counter and ends with the error state.
     */
    private static final int RETRY_REQUEST_SERVER_LIMIT_NUM = 10;
    /**
     * Delay in milliseconds before a retry message calls startUpgrade2 again.
     */
    private static final int RETRY_REQUEST_SERVER_INTERVAL = 10 * 1000; // 10秒

    
    /**
     * Counts download failures in this service instance; it is only reset once it passes the
     * limit.
     */
    private int RETRY_DOWNLOAD_NUM = 0;
    /**
     * Same counting as the request limit: ten delayed retries, and the final download error on the
     * eleventh failure.
     */
    private static final int RETRY_DOWNLOAD_LIMIT_NUM = 10;
    /**
     * A download retry also goes through startUpgrade2, so the server is queried again before the
     * next download.
     */
    private static final int RETRY_DOWNLOAD_INTERVAL = 10 * 1000; // 10秒
    
    /**
     * The same binder instance is returned to every client in onBind.
     */
    private UBinder uBinder = new UBinder();

    /**
     * Lets clients in the same process reach the service object, for example to call
     * setmDowloadCallback.
     */
    public class UBinder extends Binder {
        public UpgradeService getService() {
            return UpgradeService.this;
        }
    }

    /**
     * Receives download progress from the download thread and state codes from stateCallBack.
     */
    public interface DowloadCallback {
        void getDowloadPercent(float downLoadPercent);

        void upgradeStateChanged(int state);
    }

    /**
     * The check starts here and not in onStartCommand, so it runs once each time the service is
     * created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        HLog.i(tag, "onCreate");
        init();
        // 启动更新程序
        startUpgrade();

    }

    /**
     * Only logs, so a startService call made while the service is already running does not start a
     * second check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HLog.i(tag, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        HLog.i(tag, "onBind");
        return uBinder;
    }

    /**
     * The handler is created first so that handlerToast can post its message. curVersionName stays
     * null if the package lookup fails, and handleVersionData then treats the update as not
     * needed. mApkDir is static and also read by the static getBreakPointSize, so it must be set
     * here before any download starts.
     */
    private void init() {
        initHandler();
        mContext = getApplicationContext();
        curPackageName = mContext.getPackageName();
        deviceId = PersistentSharedConfig.getUserId(mContext);
        requestBaseUrl = Config.getDownlinkUrl();
        // 获取当前应用版本信息
        PackageManager manager = mContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(curPackageName, 0);
            curVersionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化APK下载地址
        mApkDir = initApkDir(mContext);
        // initApkDir returns an empty string only when building the directory threw. The error
        // state then asks the service to stop, and startUpgrade later reads that saved state back.
        if (TextUtils.isEmpty(mApkDir)) {
            HLog.e(tag, "init:创建本地文件目录异常");
            handlerToast("版本更新：请检查sd卡");
            // APK文件目录为空，无法进行更新
            setState(STATE_APKDIR_ERROR);
        } else {
            // 测试数据初始化
            initTestData();
        }
    }

    private void initTestData() {
        
    }

    /** 开始进行软件升级 */
    private void startUpgrade() {
        // State saved by the previous run; it defaults to 0 (STATE_NOT_NEED_UPDATE) when nothing
        // was saved.
        int oldState = getUpgradeState(mContext);
        HLog.i(tag, "startUpgrade oldState=" + oldState);
        switch (oldState) {
            // The last run stopped while in the downloading state.
            case UpgradeService.STATE_DOWNLOADING_UPDATE:
                // 上次状态为正在下载，已有完整APK文件时不再请求
                HLog.w(tag, "exist other thread downloading");
                // If the final APK exists, the install path renames any temporary file and checks
                // the MD5. A mismatch leads to STATE_DOWNLOADEDFILE_WRONG, which deletes the file.
                File apkfile = new File(mApkDir + Config.SAVENAME);
                if (apkfile.exists()) {
                    HLog.i(tag, "has complete apk file ...not upgrade");
                    // 帮助用户升级
                    setState(UpgradeService.STATE_TO_INSTALL_UPDATE);
                } else {
                    HLog.i(tag, "no thread downloading ... upgrade");
                    startUpgrade2();
                }
                break;
            // When init has just failed, mApkDir is still empty, so nothing more runs. A
            // previously saved directory error is retried only once a directory is available.
            case UpgradeService.STATE_APKDIR_ERROR:
                if (!TextUtils.isEmpty(mApkDir)) {
                    // 处理APK目录异常错误
                    startUpgrade2();
                }
                break;
            // Every other saved state, including the error codes, starts a fresh check.
            default:
                startUpgrade2();
                break;
        }
    }

    /**
     * Entry point for both the first check and the Handler retries (message 1). Classes -1 and 0
     * end with the network error state and no retry. Classes 2, 3, 4 and 1000 request the server
     * version. Any other class matches no case, so no request is made and the state stays as it
     * was.
     */
    private void startUpgrade2() {
        int state = NetWorkTools.getNetworkClass(mContext);
        switch (state) {
            case -1:
            case 0:
                HLog.e(tag, "网络不可用，不能检测版本升级");
                setState(STATE_NETWORK_ERROR);
                break;

            case 2:// 2G网络
                HLog.i(tag, "2G下载更新，$$$$");
                requestServiceVersion();
                break;
            case 3:// 3G网络 升级正常进行
            case 4:// 4G网络 升级正常进行
            case 1000:// wifi网络 升级正常进行
                requestServiceVersion();
                break;
        }
    }

    /** 获取服务端的版本数据 */
    private void requestServiceVersion() {
        // Sends the request fields as a single JSON string in the downlinkReqStr query parameter.
        // A JSONException while building it is only logged, and the request is sent anyway.
        HLog.i(tag, "checkServiceVersion");
        JSONObject json = new JSONObject();
        try {
            json.put("type", requestType);
            json.put("packageName", curPackageName);
            json.put("versionName", curVersionName);
            json.put("deviceId", deviceId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("downlinkReqStr", json.toString());
        // An empty body and a body that is not valid JSON both end in
        // STATE_REQUEST_SVERSION_ERROR, which may schedule a retry.
        httpClient.get(mContext, requestBaseUrl, requestParams, new TalnodexHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject jsonRespon;
                try {
                    if (TextUtils.isEmpty(responseString)) {
                        Log.e(tag, "responseString 为空");
                        throw new Exception();
                    }
                    jsonRespon = new JSONObject(responseString);
                } catch (Exception e) {
                    HLog.e(tag, "获取服务端应用版本数据失败");
                    setState(STATE_REQUEST_SVERSION_ERROR);
                    e.printStackTrace();
                    return;
                }
                // getString throws when any of the six keys is missing, so an incomplete response
                // also becomes a request error. Fields read before the missing key keep their new
                // values.
                try {
                    if (jsonRespon != null) {
                        serviceUpdateFlag = jsonRespon.getString("flag");
                        mDownloadUrl = jsonRespon.getString("versionPath");
                        serviceVersionName = jsonRespon.getString("versionName");
                        serviceMd5String = jsonRespon.getString("versionMd5");
                        upgradeSummary = jsonRespon.getString("versionSummary");
                        upgradeTitle = jsonRespon.getString("versionTitle");
                    }

                    // Order matters. handleVersionData sets isCurVersionNewerThanSerVersion and
                    // saves the server version and MD5, checkForUpgradeState sets
                    // isApkFileAndServiceVersionSame, and checkForDownload reads both. An
                    // exception thrown inside these steps, such as a bad download setting, also
                    // lands in the catch below.
                    handleVersionData();
                    checkForUpgradeState();
                    checkForDownload();

                } catch (Exception e) {
                    HLog.e(tag, "获取服务端应用版本数据失败");
                    setState(STATE_REQUEST_SVERSION_ERROR);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HLog.e(tag, "获取服务端应用版本数据失败");
                setState(STATE_REQUEST_SVERSION_ERROR);
            }
        });
    }
    
    /**
     * 服务端版本号处理
     */
    private void handleVersionData() {
        // A flag of "0" means no update, whatever the version strings say; only the server version
        // is saved. For any other flag, the version strings decide. For example, server "1.2.10"
        // against current "1.2.9" gives 10 > 9, so an update is needed.
        HLog.i(tag,"handleVersionData");
        if (serviceUpdateFlag.equals("0")) {
            // 不需要更新 只更新版本号的状态
            setSharedPreferenceString(KEY_UPGRADE_SERVER_VERSION, serviceVersionName);
            isCurVersionNewerThanSerVersion = true;
        } else {
            // With either name missing, the versions cannot be compared, so the code treats the
            // installed version as current and no download starts.
            if (TextUtils.isEmpty(curVersionName) || TextUtils.isEmpty(serviceVersionName)) {
                // 无法获取服务端最新版本号和本地版本号
                setSharedPreferenceString(KEY_UPGRADE_SERVER_VERSION, serviceVersionName);
                isCurVersionNewerThanSerVersion = true;
            } else {
                if (checkCompareStringBig(serviceVersionName, curVersionName)) {
                    // 服务端版本号更高
                    isCurVersionNewerThanSerVersion = false;

                    String oldServerVersion = SharedPreferenceTools.getInstance(mContext).getCache(
                            KEY_UPGRADE_SERVER_VERSION);
                    if (!serviceVersionName.equals(oldServerVersion)) {
                        // 服务端版本已变化，旧版本的临时下载文件不能续传
                        deleteApkFile(mApkDir + Config.SAVENAME_TEMPORARY);
                    }
                    setSharedPreferenceString(KEY_UPGRADE_SERVER_VERSION, serviceVersionName);
                    // This saved MD5 is what isLocalAndServerMd5Same later checks the finished APK
                    // against. It is only updated when the server version is higher.
                    setServerMd5ToSP(mContext, serviceMd5String);
                    setSharedPreferenceString(UPGRADE_SUMMARY, upgradeSummary);
                    setSharedPreferenceString(UPGRADE_TITLE, upgradeTitle);
                } else {
                    // 当前版本号更高
                    isCurVersionNewerThanSerVersion = true;
                }
            }
        }
    }
    
    /**
     * 检测本地已下载APK的版本是否与服务端版本一致
     */
    private void checkForUpgradeState() {
        // Only an exact string match between the completed APK's version name and the server
        // version counts as already downloaded.
        HLog.i(tag,"checkForUpgradeState");

        apkVersionName = Tools.getApkVersion(mContext, mApkDir + Config.SAVENAME);
        boolean existApkVersion = !TextUtils.isEmpty(apkVersionName);
        if (!existApkVersion) {// 无已下载文件
            isApkFileAndServiceVersionSame = false;
        } else if (apkVersionName.equals(serviceVersionName)) {
            // 升级文件就是当前最新版本
            isApkFileAndServiceVersionSame = true;
        } else {// 升级文件不是最新版本
            isApkFileAndServiceVersionSame = false;
        }
    }
    
    /**
     * 检测是否需要进行下载
     */
    private void checkForDownload() {
        HLog.i(tag,"checkForDownload");
        // Decision order: a current install that is not older stops the service; a matching
        // completed APK goes to install, where the MD5 is checked; otherwise a download starts if
        // a directory exists.
        HLog.i(tag,"curVersionName =" + curVersionName + " apkVersionName =" + apkVersionName + " serviceVersionName="
                + serviceVersionName);
        HLog.i(tag,"isCurVersionNewerThanSerVersion=" + isCurVersionNewerThanSerVersion + " isApkFileAndServiceVersionSame="
                + isApkFileAndServiceVersionSame);
        if (isCurVersionNewerThanSerVersion) {
            // 当前应用版本号更高，不需要进行更新
            setState(STATE_NOT_NEED_UPDATE);
        } else if (isApkFileAndServiceVersionSame) {// 已下载APK为最新版本
            setState(STATE_TO_INSTALL_UPDATE);
        } else if(!TextUtils.isEmpty(mApkDir)){// 根据网络环境进行下载
            selectNetWorkToDownload();
        } else {
            // 出现异常，应该不大可能
            setState(STATE_APKDIR_ERROR);
            HLog.e(tag,"不存在APK目录，不能执行下载");
        }
    }

    /**
     * 判断当前的网络环境选择是否进行升级
     */
    private void selectNetWorkToDownload() {
        // isForcedDownlaod is static and is cleared in stopSelfService, so a forced download
        // applies to one run only.
        if (isForcedDownlaod) { // 强制更新，不判断网络状态, 开始下载更新文件
            prepareToDownload();
        } else {
            // The setting is parsed as an int. A non-numeric value throws and ends in the
            // request-error path, and an unknown number matches no case, so nothing happens.
            String settingNetType = DownloadSettingActivity.getDownloadSetting(mContext);
            int downloadSwitchType = Integer.parseInt(settingNetType);
            int netWorkType = NetWorkTools.getNetworkClass(mContext);
            switch (downloadSwitchType) {
                // In this mode, network classes 2, 3, 4 and 1000 all download at once, and any
                // other class waits for a manual download.
                case DownloadSettingActivity.WIFI_3G_DOWNLOAD:
                    if (netWorkType != 2 && netWorkType != 3
                            && netWorkType != 4 && netWorkType != 1000) {
                        // 等待手动下载
                        setState(STATE_HASNEWVERSION);
                        // Flag 2 posts a notification that opens the main screen with the about
                        // screen on top.
                        notification(mContext, 2);
                        HLog.i(tag, "WIFI_4G3G2G_DOWNLOAD but netWorkType = " + netWorkType);
                        // Setting STATE_HASNEWVERSION does not stop the service, so the service is
                        // stopped here.
                        stopSelfService();
                    } else {
                        // 任何网络环境都下载更新
                        prepareToDownload();
                    }
                    break;
                case DownloadSettingActivity.WIFI_ONLY_DOWNLOAD:
                    if (netWorkType == 1000) {
                        // 仅WIFI网络才下载更新
                        prepareToDownload();
                    } else {
                        // 等待手动下载
                        setState(STATE_HASNEWVERSION);
                        notification(mContext, 2);
                        HLog.i(tag, "WIFI_ONLY_DOWNLOAD but netWorkType = " + netWorkType);
                        stopSelfService();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * A leftover complete APK is deleted so it cannot be taken for a finished download, but the
     * temporary file is kept so the download can resume. The downloading state is saved before the
     * thread starts, so a later startup can see that a download was under way.
     */
    private void prepareToDownload() {
        deleteApkFile(mApkDir + Config.SAVENAME);
        setState(STATE_DOWNLOADING_UPDATE);
        toDownLoad();
    }

    /**
     * Runs on its own thread because Android does not allow network access on the main thread. The
     * breakpoint is the current size of the temporary file. getContentLength returns the full
     * length, since no Range header is set here, or -1 when the length is unknown.
     */
    private void toDownLoad() {
        new Thread() {
            public void run() {
                long breakPointSize = 0;
                HttpURLConnection conn = null;
                long downloadFileSize = 0;
                try {
                    breakPointSize = getBreakPointSize(mContext);
                    URL url = new URL(mDownloadUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    downloadFileSize = conn.getContentLength();
                } catch (Exception e) {
                    downloadFileSize = -1;
                    e.printStackTrace();
                }finally {
                    // If opening the connection failed, conn may be null, and the second read then
                    // throws and is caught, leaving -1. The download thread is started even when
                    // the length is -1.
                    if(downloadFileSize == -1){
                        try {
                            downloadFileSize = conn.getContentLength();
                        } catch (Exception e) {
                            downloadFileSize = -1;
                            e.printStackTrace();
                        }
                    }
                    if(downloadFileSize == -1){
                        HLog.w(tag,"读取升级文件长度出错");
                    }
                    mUpgradeDownloadThread = new UpgradeDownloadThread(mDowloadCallback, UpgradeService.this,
                            mContext, mDownloadUrl, mApkDir, Config.SAVENAME_TEMPORARY, breakPointSize,
                            downloadFileSize);
                    mUpgradeDownloadThread.start();
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
    
    /** 获取APK升级文件所在的路径，SD卡优先 */
    public static String initApkDir(Context context) {
        String apkDir = "";
        try {
            File dir;
            if (existSDCard()) {
                dir = new File(Environment.getExternalStorageDirectory() + "/Android/system/" + context.getPackageName());
            } else {
                dir = new File(context.getFilesDir() + "/Android/system/");
            }

            if (!dir.exists()) {
                dir.mkdirs();
            }
            apkDir = dir.toString() + "/";
        } catch (Exception e) {
            HLog.e("UpgradeService", "initApkDir:创建APK目录异常");
            e.printStackTrace();
        }
        return apkDir;
    }
    
    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as absent.
     */
    public static boolean existSDCard() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Synchronized because it is called from the HTTP callback, from Handler retries and from the
     * download thread through threadCallbacksetState. Nested calls such as install to wrong file,
     * or request error to install, re-enter the same lock, which Java allows.
     */
    private synchronized void setState(int state) {
        HLog.i(tag,"setState="+state);
        switch (state) {
            case STATE_NOT_NEED_UPDATE:
                mUpgradeState = state;
                setUpgradeState(mContext, state);
                stateCallBack(state);
                stopSelfService();
                break;
            case STATE_TO_INSTALL_UPDATE:
                // Renaming first gives a just-finished download its final name. When no temporary
                // file exists the rename fails, and the existing final APK is checked instead.
                renameFile(mApkDir + Config.SAVENAME_TEMPORARY, mApkDir + Config.SAVENAME);
                boolean isMd5Same = false;
                try {
                    File apkFile = new File(mApkDir + Config.SAVENAME);
                    // Checked against the MD5 saved from the server. Any exception counts as a
                    // mismatch.
                    isMd5Same = isLocalAndServerMd5Same(mContext,apkFile);
                } catch (Exception e) {
                    isMd5Same = false;
                    e.printStackTrace();
                }
                if(isMd5Same){
                    mUpgradeState = state;
                    setUpgradeState(mContext, state);
                    // Of the states handled here, the install, downloading, new version, wrong
                    // file and final request error states are broadcast; the others only reach the
                    // callback.
                    broadcastUpgradeState(mContext, ACTION_TO_INSTALL_UPDATE);
                    stateCallBack(state);
                    // 弹出通知
                    notification(mContext, 1);
                    stopSelfService();
                } else {
                    setState(STATE_DOWNLOADEDFILE_WRONG);
                }
                break;
            // Unlike the other states, downloading does not stop the service, so the service stays
            // alive while the thread runs.
            case STATE_DOWNLOADING_UPDATE:
                mUpgradeState = state;
                setUpgradeState(mContext, state);
                broadcastUpgradeState(mContext, ACTION_DOWNLOADING_UPDATE);

                stateCallBack(state);
                break;
            case STATE_HASNEWVERSION:
                mUpgradeState = state;
                broadcastUpgradeState(mContext, ACTION_HASNEWVERSION);
                setUpgradeState(mContext, state);
                stateCallBack(state);
                break;
            // The download error is only saved and reported once the retries have run out.
            case STATE_DOWNLOAD_ERROR :
                handle_STATE_DOWNLOAD_ERROR(STATE_DOWNLOAD_ERROR, true);
                break;
            case STATE_APKDIR_ERROR:
                mUpgradeState = state;
                setUpgradeState(mContext, state);
                stateCallBack(state);
                stopSelfService();
                break;
            // Fallback when the server cannot be reached. A final APK is installed if its MD5
            // matches the saved one and its version is newer than the installed one, for example
            // APK "2.0" against installed "1.9.5". Otherwise a retry is scheduled.
            case STATE_REQUEST_SVERSION_ERROR:
                // 客户端无法获取服务端版本号,先查找本地，如果没有则重新请求
                File localapkFile = new File(mApkDir + Config.SAVENAME);
                if(localapkFile.exists()){
                    if(isLocalAndServerMd5Same(mContext,localapkFile)) {
                        if(isApkVersionNewerThanCurVersion(mContext,localapkFile)) {
                            HLog.i(tag,"STATE_REQUEST_SVERSION_ERROR but local file can upgrade");
                            setState(STATE_TO_INSTALL_UPDATE);
                        } else {
                            handle_STATE_REQUEST_SVERSION_ERROR(state, true);
                        }
                    } else {
                        handle_STATE_REQUEST_SVERSION_ERROR(state, true);
                    }
                } else {
                    handle_STATE_REQUEST_SVERSION_ERROR(state, true);
                }
                
                break;
            // When the temporary file was renamed just before, deleting the final APK also removes
            // the resume point, so the next download starts from zero.
            case STATE_DOWNLOADEDFILE_WRONG:
                mUpgradeState = STATE_DOWNLOADEDFILE_WRONG;
                deleteApkFile(mApkDir + Config.SAVENAME);
                setUpgradeState(mContext, STATE_DOWNLOADEDFILE_WRONG);
                broadcastUpgradeState(mContext, ACTION_DOWNLOADEDFILE_WRONG);
                stateCallBack(STATE_DOWNLOADEDFILE_WRONG);
                stopSelfService();

                break;
            // Network errors stop the service without scheduling a retry.
            case STATE_NETWORK_ERROR:
                mUpgradeState = state;
                setUpgradeState(mContext, state);
                stateCallBack(state);
                stopSelfService();
                break;
        }

    }



    /**
     * Each retry sends message 1, which runs startUpgrade2 and so checks the network and requests
     * the version again. Once the limit is passed, the call with false saves, reports and
     * broadcasts the error and stops the service.
     */
    private void handle_STATE_REQUEST_SVERSION_ERROR(int state, boolean isRestart) {
        if (isRestart) {
            // 定时重连接口
            initHandler();
            RETRY_REQUEST_SERVER_NUM++;
            if (RETRY_REQUEST_SERVER_NUM > RETRY_REQUEST_SERVER_LIMIT_NUM) {
                RETRY_REQUEST_SERVER_NUM = 0;
                HLog.i(tag, "STATE_REQUEST_SVERSION_ERROR retry out of limit,stop");
                handle_STATE_REQUEST_SVERSION_ERROR(STATE_REQUEST_SVERSION_ERROR, false);
            } else {
                mUpgradeHandler.sendEmptyMessageDelayed(1, RETRY_REQUEST_SERVER_INTERVAL);
                HLog.i(tag, "STATE_REQUEST_SVERSION_ERROR " + RETRY_REQUEST_SERVER_INTERVAL + "ms后重试连接");
            }
        } else {
            mUpgradeState = state;
            setUpgradeState(mContext, state);
            stateCallBack(state);
            broadcastUpgradeState(mContext, ACTION_REQUEST_SVERSION_ERROR);
            stopSelfService();
        }
    }
    
    /**
     * Same retry counting as the request path, but the final download error is not broadcast.
     * Because the retry starts with a new server request, the temporary file is kept and can be
     * resumed if the server version has not changed.
     */
    private void handle_STATE_DOWNLOAD_ERROR(int state, boolean isRestart) {
        if (isRestart) {
            // 定时重连接口
            initHandler();
            RETRY_DOWNLOAD_NUM++;
            if (RETRY_DOWNLOAD_NUM > RETRY_DOWNLOAD_LIMIT_NUM) {
                RETRY_DOWNLOAD_NUM = 0;
                HLog.i(tag, "STATE_DOWNLOAD_ERROR retry out of limit,stop");
                handle_STATE_DOWNLOAD_ERROR(STATE_DOWNLOAD_ERROR, false);
            } else {
                mUpgradeHandler.sendEmptyMessageDelayed(1, RETRY_DOWNLOAD_INTERVAL);
                HLog.i(tag, "STATE_DOWNLOAD_ERROR " + RETRY_DOWNLOAD_INTERVAL + "ms后重试连接");
            }
        } else {
            mUpgradeState = state;
            setUpgradeState(mContext, state);
            stateCallBack(state);
            stopSelfService();
        }
    }


    /**
     * stopSelf ends the started service, but Android keeps a bound service alive until its clients
     * unbind.
     */
    private void stopSelfService() {
        HLog.i(tag, "UpgradeService try to stop self");
        isForcedDownlaod = false;
        stopSelf();
    }

    /**
     * Forwards every reported state to the bound client, if there is one.
     */
    private void stateCallBack(int state) {
        if (mDowloadCallback != null) {
            mDowloadCallback.upgradeStateChanged(state);
        } else {
            HLog.i(tag,"mDowloadCallback is null");
        }
    }

    /**
     * 设置升级的当前状态值
     * 
     * @param context
     * @param state
     */
    public static synchronized void setUpgradeState(Context context, int state) {
        HLog.i("UpgradeService", "UpgradeServie setUpgradeState=" + state);
        SharedPreferenceTools.getInstance(context).setCache(STATE_UPGRADE, "" + state);
    }

    /**
     * 发送升级状态广播
     * 
     */
    public static void broadcastUpgradeState(Context context, String state_action) {
        HLog.i("UpgradeService", "broadcastUpgradeState action=" + state_action);
        Intent i = new Intent();
        i.setAction(ACTION_UPGRADE);
        i.putExtra(ACTION_UPGRADE_STATE_KEY, state_action);
        context.sendBroadcast(i);
    }

    /**
     * 获取升级的当前状态值
     * @param context
     * @return
     */
    public static synchronized int getUpgradeState(Context context) {
        // Returns 0, which is STATE_NOT_NEED_UPDATE, when nothing is stored. A stored value that
        // is not numeric makes parseInt throw.
        String state = SharedPreferenceTools.getInstance(context).getCache(STATE_UPGRADE, "0");
        return Integer.parseInt(state);
    }
    
    /**
     * 获取升级简介
     * 
     * @param context
     * @return
     */
    public static String getUpgradeSummay(Context context) {
        // Default text returned when no server summary has been saved.
        String defaultSummay = "1.提高了应用的性能\n2.修复一个小bug\n3.改善了用户的交互";
        return SharedPreferenceTools.getInstance(context).getCache(UPGRADE_SUMMARY, defaultSummay);
    }
    
    /**
     * 获取升级标题
     * 
     * @param context
     * @return
     */
    public static String getUpgradeTitle(Context context) {
        // Default title returned when no server title has been saved.
        String defaultTitle = "应用更新";
        return SharedPreferenceTools.getInstance(context).getCache(UPGRADE_TITLE, defaultTitle);
    }

    /** 从shareperference中获取服务端的md5 */
    public static synchronized String getServerMd5FromSP(Context context) {
        // Returns an empty string when nothing is stored, which isLocalAndServerMd5Same treats as
        // no match.
        return SharedPreferenceTools.getInstance(context).getCache(KEY_UPGRADE_FILE_MD5, "");
    }

    /** 服务端最新版本的MD5值 */
    private static synchronized void setServerMd5ToSP(Context context, String md5value) {
        SharedPreferenceTools.getInstance(context).setCache(KEY_UPGRADE_FILE_MD5, md5value);
    }
    
    /**
     * 含有版本校验的设置缓存的下载长度
     * 
     * @param context
     * @param version_downloadsize
     *            用：隔开，依次是版本号 已下载文件的大小
     */
    public static synchronized void setDownloadedSize(Context context, String version_downloadsize) {
        // The value is stored exactly as given, in the form "version:size".
        String downloadVersion_Size = String.valueOf(version_downloadsize);
        SharedPreferenceTools.getInstance(context).setCache(KEY_UPGRADE_DOWNLOAD_SIZE, downloadVersion_Size);
    }

    /** 获取APP当前版本对应的已下载好文件的大小 */
    private static synchronized long getDownloadedSize(Context context) {
        // An entry like "2.1.0:524288" gives 524288 only when the saved server version is "2.1.0".
        // A different version, a malformed entry or a non-numeric size gives 0.
        String s = SharedPreferenceTools.getInstance(context).getCache(KEY_UPGRADE_DOWNLOAD_SIZE, "0");
        HLog.i("UpgradeService", "getDownloadedSize string=" + s);
        try {
            if (!s.equals("0")) {// 存储的版本下载信息，进一步判断是否为最新的服务端版本号
                String version = null;
                String downloadsize = null;
                String[] version_downloadsize = s.split(":");
                if (version_downloadsize.length == 2) {
                    version = version_downloadsize[0];
                    downloadsize = version_downloadsize[1];
                } else {
                    s = "0";
                }
                String serviceVersion = SharedPreferenceTools.getInstance(context).getCache(
                        KEY_UPGRADE_SERVER_VERSION);
                if (!TextUtils.isEmpty(serviceVersion) && serviceVersion.equals(version)) {
                    s = downloadsize;
                } else {
                    s = "0";
                }
            }
        } catch (Exception e1) {
            s = "0";
            e1.printStackTrace();
        }
        long tempFileSize = 0l;
        try {
            tempFileSize = Long.parseLong(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // 如果缓存中读取的长度为0，那么接着读取本地文件的长度
        if (tempFileSize == 0) {
            File tempDownloadFile = new File(mApkDir + Config.SAVENAME_TEMPORARY);
            if (tempDownloadFile.exists()) {

                try {
                    FileInputStream inputStream = new FileInputStream(tempDownloadFile);
                    tempFileSize = inputStream.available();
                    HLog.w(tag, "版本下载断点读取为0,读取以下载文件大小" + tempFileSize);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                tempFileSize = 0;
            }
        }
        return tempFileSize;
    }
    
    /**
     * 断点续传获取已下载APK的长度<br>
     * 读取的是本地文件APK的长度
     * 
     * @param context
     */
    public static synchronized long getBreakPointSize(Context context) {
        // Depends on the static mApkDir set in init. Returns 0 when there is no temporary file or
        // reading it fails. The size comes from available() on a freshly opened stream.
        long tempFileSize = 0l;
        File tempDownloadFile = new File(mApkDir + Config.SAVENAME_TEMPORARY);
        if (tempDownloadFile.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(tempDownloadFile);
                tempFileSize = inputStream.available();
                HLog.w(tag, "读取已下载文件大小" + tempFileSize);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return tempFileSize;
    }
    
    /** 在shareperference中设置 String类型升级信息 */
    private void setSharedPreferenceString(String key, String value) {
        SharedPreferenceTools.getInstance(mContext).setCache(key, value);
    }

    /** 在shareperference中设置 boolean类型升级信息 */
    private void setSharedPreferenceBoolean(String key, boolean value) {
        SharedPreferenceTools.getInstance(mContext).setBoolean(key, value);
    }
    
    /** 修改文件名字，由临时文件改为ApkName,只针对下载完成的APK文件 */
    private void renameFile(String oldFilePath, String newFilePath) {
        // The result of renameTo is not checked. If the rename fails, the missing final file shows
        // up later as an MD5 mismatch.
        try {
            File oldFile = new File(oldFilePath);
            File newFile = new File(newFilePath);
            oldFile.renameTo(newFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 删除对应的文件 */
    private void deleteApkFile(String name) {
        // Only absolute paths are deleted, so with an empty mApkDir the bare file name is left
        // alone.
        try {
            File file = new File(name);
            if (file.exists()) {
                if (file.isAbsolute()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HLog.i(tag, "onUnbind");
        mDowloadCallback = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (mUpgradeHandler != null) {
            mUpgradeHandler.removeCallbacksAndMessages(null);
        }
        HLog.i(tag, "onDestroy");
        super.onDestroy();
    }

    public void setmDowloadCallback(DowloadCallback mDowloadCallback) {
        this.mDowloadCallback = mDowloadCallback;
        if(mUpgradeDownloadThread != null){
            mUpgradeDownloadThread.setDowloadCallback(mDowloadCallback);
        }
    }

    /**
     * 安装APK文件
     * 
     * @param apkFilePath
     * @param context
     */
    public static void installAPKFile(File apkFilePath, Context context) {

        Uri uri = Uri.fromFile(apkFilePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    
    /**
     * 比较本地文件与服务端的最新文件MD5是否一致
     * @param context
     * @param localFilePath
     * @return
     */
    public static boolean isLocalAndServerMd5Same(Context context,File localFilePath) {
        // The comparison ignores case. The hash is checked first against the saved MD5 and then
        // against the latest response's MD5, which is saved when it matches. If either the local
        // hash or the saved MD5 is empty, the result is false.
        boolean isSameMd5 = false;
        String local_Md5 = "";
        String service_Md5 = "";
        try {
            local_Md5 = Tools.getMd5ByFile(localFilePath.toString());
            service_Md5 = getServerMd5FromSP(context);
            HLog.i("UpgradeService", "localMd5=" + local_Md5 + " servicemd5=" + service_Md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(local_Md5) && !TextUtils.isEmpty(service_Md5)) {
            if (local_Md5.equalsIgnoreCase(service_Md5)) {
                isSameMd5 = true;
                HLog.i("UpgradeService" , "文件md5一致-1");
            } else if(local_Md5.equalsIgnoreCase(serviceMd5String)) {
                isSameMd5 = true;
                HLog.i("UpgradeService" , "文件md5一致-2");
                setServerMd5ToSP(context, serviceMd5String);
            } else {
                isSameMd5 = false;
                HLog.e("UpgradeService", "文件md5不一致");
            }
        } else {
            HLog.i("UpgradeService", "找不到参与比较的MD5");
        }
        return isSameMd5;
    }
    
    /**
     * 比较当前应用版本versionName与本地APK文件versionName是否一致
     * @param context
     * @param apkFile
     * @return
     */
    private static boolean isCurrentVersionAndApkVersionSame1(Context context,File apkFile) {
        boolean isSameVersion = true;
        if(apkFile.exists()){
            try {
                String apkVersionName = Tools.getApkVersion(context, apkFile.toString());
                PackageManager pm = context.getPackageManager();
                String pname = context.getPackageName();
                PackageInfo info = pm.getPackageInfo(pname, PackageManager.GET_ACTIVITIES);
                String curversion = info.versionName;
                if(!TextUtils.isEmpty(curversion) && curversion.equals(apkVersionName)) {
                    isSameVersion = true;
                    HLog.i("UpgradeService", "isCurrentVersionAndApkVersionSame true");
                } else {
                    isSameVersion = false;
                    HLog.i("UpgradeService", "isCurrentVersionAndApkVersionSame false");
                }
            } catch (Exception e) {
                HLog.e("UpgradeService", "isCurrentVersionAndApkVersionSame is error");
                e.printStackTrace();
            }
        } else {
            HLog.e("UpgradeService", "isCurrentVersionAndApkVersionSame apkFile is not exist");
        }

        return isSameVersion;
    }
    
    /**
     * 判断本地APK文件版本是否比当前应用版本新
     * @param context
     * @param apkFile
     * @return
     */
    public boolean isApkVersionNewerThanCurVersion(Context context,File apkFile) {
        // Equal version names give false. Otherwise the APK's name is compared part by part, and
        // any exception also gives false.
        boolean isSameVersion = false;
        if(apkFile.exists()){
            try {
                String apkVersionName = Tools.getApkVersion(context, apkFile.toString());
                PackageManager pm = context.getPackageManager();
                String pname = context.getPackageName();
                PackageInfo info = pm.getPackageInfo(pname, PackageManager.GET_ACTIVITIES);
                String curversion = info.versionName;
                if(!TextUtils.isEmpty(curversion) && curversion.equals(apkVersionName)) {
                    isSameVersion = false;
                    HLog.i("UpgradeService", "isApkVersionNewerThanCurVersion false");
                } else {
                    isSameVersion = checkCompareStringBig(apkVersionName, curversion);
                }
            } catch (Exception e) {
                HLog.e("UpgradeService", "isApkVersionNewerThanCurVersion is error");
                e.printStackTrace();
            }
        } else {
            HLog.e("UpgradeService", "isApkVersionNewerThanCurVersion apkFile is not exist");
            isSameVersion = false;
        }
        
        return isSameVersion;
    }
    
    
    /**
     * 字符串比较大小
     * @param compareString
     * @param standardString
     * @return
     */
    public boolean checkCompareStringBig(String compareString, String standardString) {
        // Compares the dot-separated parts as integers up to the shorter length, then treats the
        // longer name as larger. For example, "1.2.1" against "1.2" is true, "1.2" against "1.2.0"
        // is false, and a non-numeric part gives false. split runs before the try, so a null
        // argument throws to the caller.
        boolean iscompareStringBig = false;
        String[] apkver = compareString.split("\\.");
        String[] curver = standardString.split("\\.");
        try {
            int apksize = apkver.length;
            int cursize = curver.length;
            int size = Math.min(apksize, cursize);
            for (int i = 0; i < size; i++) {
                int apk = Integer.parseInt(apkver[i]);
                int cur = Integer.parseInt(curver[i]);
                if (apk > cur) {
                    iscompareStringBig = true;
                    return iscompareStringBig;
                } else if (apk < cur) {// apk版本号小于当前的版本号
                    iscompareStringBig = false;
                    return iscompareStringBig;
                }
            }
            iscompareStringBig = apksize > cursize;
        } catch (NumberFormatException e) {
            iscompareStringBig = false;
            e.printStackTrace();
        }
        
        return iscompareStringBig;
    }
    
    /**
     * Flag 1 lets a tap open the installer on the final APK. Flag 2 lets a tap go to the screens
     * where the user can start the download. Both pending intents are FLAG_ONE_SHOT, so each can
     * be used once.
     */
    private void notification(Context context, int flag) {
         PendingIntent pintent;
        switch (flag) {
        case 1:// 下载完成
            try {
                Uri uri = Uri.fromFile(new File(mApkDir + Config.SAVENAME));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                pintent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                Tools.setNotification(context, "云销管家发现新版本啦", "发现新版本",
                        "已有新版本，点击安装", pintent, R.drawable.icon, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 2:// 手动下载
            try {
                pintent = PendingIntent.getActivities(getApplicationContext(), 0,
                        makeIntentStack(mContext), PendingIntent.FLAG_ONE_SHOT);
                Tools.setNotification(context, "云销管家发现新版本啦", "发现新版本",
                        "发现新版本，前去下载", pintent, R.drawable.icon, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }

    }
    
    private Intent[] makeIntentStack(Context context) {
        // Builds a back stack: the main activity in a fresh task, with the about screen on top,
        // which is the one shown first.
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, MainFragmentActivity.class));
        intents[1] = new Intent(context, AboutActivity.class);
        return intents;
    }
    
    /**
     * Message 0 shows a toast from the "content" bundle entry, and message 1 repeats the network
     * check and version request.
     */
    private class UpgradeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String content = msg.getData().getString("content");
                    ToastTools.showToastShort(mContext, content);
                    break;
                case 1:
                    startUpgrade2();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }
    
    private void initHandler(){
        // Only creates the handler if it does not exist yet, so the retry paths can call it safely
        // and the same handler is kept.
        if(mUpgradeHandler == null) {
            mUpgradeHandler = new UpgradeHandler();
        }
    }
    
    /** 屏幕提示 */
    private void handlerToast(String toastString) {
        // Does nothing when the handler does not exist, so the toast is only shown after
        // initHandler has run.
        if (mUpgradeHandler != null) {
            Message m = mUpgradeHandler.obtainMessage();
            m.what = 0;
            Bundle b = new Bundle();
            b.putString("content", toastString);
            m.setData(b);
            mUpgradeHandler.sendMessage(m);
        }
    }

    @Override
    public void threadCallbacksetState(int state) {
        setState(state);
    }
}
