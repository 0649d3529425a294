/*
 * Application subclass that, when the process starts, sets up logging, server config, a screen
 * on/off receiver, the IM SDK with a group-change listener, location, the image loader and a push
 * receiver, and exposes them through static accessors built on getInstance. It also registers
 * itself for activity lifecycle callbacks. Activity start/stop and screen broadcasts each queue a
 * delayed message to mHandler, which rechecks isBackground and stores the answer in isBackGround.
 * onActivityResumed reads that flag to decide whether a pending kick-out is applied. Friend and
 * group maps and one shared AsyncHttpClient are created lazily on first use and cached.
 */
package com.talnodex.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.github.anrwatchdog.ANRWatchDog;
import com.lidroid.xutils.util.IOUtils;
import com.talnodex.config.Config;
import com.talnodex.config.MapViewConfig;
import com.talnodex.config.sharedconfig.CommonConfig;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.im.dao.GroupOperationHandler;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.log.ExitAppUtil;
import com.talnodex.log.HLog;
import com.talnodex.mapevent.MapbarEvent;
import com.talnodex.messages.DestroyGroupMessage;
import com.talnodex.messages.NewGroupMessage;
import com.talnodex.server.ConfigHandler;
import com.talnodex.user.LogoutUtil;
import com.talnodex.userdefined.pushreceiver.MyRecevicer;
import com.talnodex.util.db.TsSqliteHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixnofen.soslocation.SOSLocationBuilder;
import com.ixnofen.soslocation.SOSLocationConfigEntity;
import com.ixnofen.soslocation.SOSLocationEntityFactory;
import com.ixnofen.soslocation.SOSLocationManager;
import com.testin.agent.TestinAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class SOSApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private SOSLocationManager sosLocationManager;

    /**
     * Static, so it is 0 in each new process until the first onActivityCreated stores the pid.
     * mHandler ignores messages until then, and the demo database is copied only while it is still
     * 0.
     */
    private static int mainProcessId;
    /**
     * 用来管理网络请求的、
     */
    private AsyncHttpClient asyncHttpClient;


    /**
     * Set at the start of onCreate; getInstance, getAppContext and every getGlobal accessor
     * dereference it, so they fail before onCreate runs.
     */
    private static SOSApplication mInstance = null;
    private static Context context;
    private int mCalendarH;
    public static Activity mActivity;
    private Map<String, IMFriend> mContactMap;
    private Map<String, IMGroup> mGroupMap;
    private ImageLoader mImageLoader;
    /**
     * Created lazily by getAtSet and then shared by all callers.
     */
    private static Set<String> atSet;
    public long resumeTimeMills = 0;
    public long pauseTimeMills = 0;
    /**
     * Raised in onActivityCreated and lowered in onActivityDestroyed, so it counts activities
     * created but not yet destroyed.
     */
    private int mActivityCount;
    /**
     * Holds the process list from the most recent isBackground call.
     */
    private List<ActivityManager.RunningAppProcessInfo> list;
    /**
     * Assigned in onCreate; isBackground needs it, and mHandler's messages only run on the main
     * looper after onCreate has returned.
     */
    private ActivityManager am;
    private int mItemH;
    private int mSelect;
    private ScreenBroadcastReceiver mScreenReceiver;
    public long startTimingTimeMills = 0;
    public boolean m_bKeyRight = true;
    /**
     * Starts true, so a kick-out already pending can be applied on the first resume, before any
     * handler check has run.
     */
    private boolean isBackGround = true;
    /**
     * True until a SCREEN_OFF broadcast arrives. While false, isBackground reports the app as in
     * the background even if it is in front.
     */
    private boolean isScreen = true;
    /**
     * Created with the no-argument constructor while the application is built, so it handles
     * messages on the main thread's looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int thisProcessId = android.os.Process.myPid();
            // Screen broadcasts can arrive before any activity exists; mainProcessId is still 0
            // then, so those checks are skipped.
            if (thisProcessId != mainProcessId) {//保证在main进程里
                return;
            }
            // Whatever the current state, isBackGround ends up equal to the result of
            // isBackground.
            if (isBackground()) {
                isBackGround = true;
            } else {
                if (isBackGround) {
                    isBackGround = false;
                }

            }
        }
    };

    public int getItemH() {
        return mItemH;
    }

    public void setItemH(int ItemH) {
        // Also prints the new height to standard output.
        System.out.println("mItemH = " + ItemH);
        this.mItemH = ItemH;
    }

    public int getCalendarH() {
        return mCalendarH;
    }

    public void setCalendarH(int CalendarH) {
        this.mCalendarH = CalendarH;
    }

    public int getSelect() {
        return mSelect;
    }

    public void setSelect(int mSelect) {
        this.mSelect = mSelect;
    }

    protected Toast crashToast;

    /**
     * Built when the class loads, but it is only initialised by onInit in onCreate.
     */
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

    /**
     * 获取所有环信备忘消息@，目前作为一个全局设置，缓存增加到缓存module
     *
     * @return
     */
    public static Set<String> getAtSet() {
        // The first call creates an empty set; later calls return that same instance.
        if (atSet == null)
            atSet = new HashSet<String>();
        return atSet;
    }


    /**
     * The first running process whose name contains the package name decides. Because of contains,
     * a sub-process such as "pkg:push" also matches, so list order matters. It counts as
     * foreground only if the screen is on and its importance is FOREGROUND or VISIBLE; if no
     * process matches, it returns true.
     */
    public boolean isBackground() {
        list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rpi : list) {
            if (rpi.processName.contains(this.getPackageName())) {
                if (isScreen && (rpi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || rpi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
                    return false;
                } else {
                    return true;
                }

            }
        }
        return true;
    }


    /**
     * 创建外部存储卡的hecom文件夹
     */
    private void createSdcardHomeDir() {
        String home = Environment.getExternalStorageDirectory().getPath() + File.separator + "talnodex";
        File f = new File(home);
        // The result of mkdirs is not checked; a failure goes unnoticed here.
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Called from onActivityCreated only while mainProcessId is still 0.
     */
    private void copyDemoDb() {
        //先拷贝先默认数据库
        TsSqliteHelper.copyDemoDb(this, true);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
        // context and mInstance are set before anything else, because the DAOs and helpers below
        // reach them through getAppContext.
        context = getApplicationContext();
        mInstance = this;
        createSdcardHomeDir();

        HLog.init(context);
        ConfigHandler configHandler = new ConfigHandler(context);
        configHandler.initConfig();
        mScreenReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered at runtime, so screen on/off reaches the app only while this process is
        // alive.
        registerReceiver(mScreenReceiver, filter);
        context = getApplicationContext();
        // 环信sdk
        boolean hxInitResult = hxSDKHelper.onInit(this);
        // The group listener is attached only when the IM SDK reports a successful init.
        if (hxInitResult) {
            EMGroupManager.getInstance().addGroupChangeListener(
                    new GroupChangeListener() {

                        @Override
                        public void onInvitationReceived(final String groupId,
                                                         final String groupName, String inviter,
                                                         String reason) {
                            HLog.d("IM",
                                    "onInvitationReceived:" + groupId + ","
                                            + groupName + "," + inviter + ","
                                            + reason);
                            // The inviter is our own IM login id when we sent the invitation
                            // ourselves, so that echo is ignored.
                            if (PersistentSharedConfig.AccountInfo
                                    .getImLoginId().equals(inviter)) {
                                // 自己发起邀请 重复响应
                                return;
                            }

                            // NewGroupMessage is posted only after the group info is fetched; on
                            // failure nothing is posted or logged.
                            GroupOperationHandler.getGroupInfo(
                                    getApplicationContext(), groupId,
                                    new GroupOperationHandler.Callback() {

                                        @Override
                                        public void onSuccess() {
                                            EventBus.getDefault()
                                                    .post(new NewGroupMessage(
                                                            groupId, groupName));
                                        }

                                        @Override
                                        public void onFail() {

                                        }
                                    });

                            HLog.d("IM", "onInvitationReceived: ");

                        }

                        @Override
                        public void onApplicationReceived(String groupId,
                                                          String groupName, String applyer, String reason) {
                            HLog.d("IM", "onApplicationReceived:" + groupId
                                    + "," + groupName + "," + applyer + ","
                                    + reason);
                        }

                        @Override
                        public void onApplicationAccept(String groupId,
                                                        String groupName, String accepter) {
                            HLog.d("IM", "onApplicationAccept:" + groupId + ","
                                    + groupName + "," + accepter);
                        }

                        @Override
                        public void onApplicationDeclined(String groupId,
                                                          String groupName, String decliner, String reason) {
                            HLog.d("IM", "onApplicationDeclined:" + groupId
                                    + "," + groupName + "," + decliner + ","
                                    + reason);
                        }

                        @Override
                        public void onInvitationAccpted(String groupId,
                                                        String groupName, String reason) {
                            HLog.d("IM", "onInvitationAccpted id=" + groupId
                                    + "  name=" + groupName + "   reason="
                                    + reason);

                        }

                        @Override
                        public void onInvitationDeclined(String groupId,
                                                         String groupName, String invitee) {
                            HLog.d("IM", "onInvitationDeclined:" + groupId + ","
                                    + groupName + "," + invitee);
                        }

                        @Override
                        public void onUserRemoved(String groupId,
                                                  String groupName) {
                            // Acts only on a group already known here; getAllGroupId loads the
                            // group map from the database if it is not cached yet.
                            if (getInstance().getAllGroupId().contains(groupId)) {
                                try {
                                    // The cached map, subscribers and database are updated in that
                                    // order; an exception at any step skips the rest and is only
                                    // logged.
                                    getInstance().getGroupMap().remove(groupId);
                                    EventBus.getDefault()
                                            .post(new DestroyGroupMessage(
                                                    groupId, groupName, 1));
                                    if (new IMGroup.GroupDao(context)
                                            .deleteGroup(groupId)) {
                                        HLog.d("IM", "onUserRemoved: ");
                                    }
                                } catch (Exception e) {
                                    HLog.d("IM", "onUserRemoved exception, "
                                            + Log.getStackTraceString(e));
                                }

                            }
                            HLog.d("IM", "onUserRemoved id=" + groupId
                                    + "  name=" + groupName);
                        }

                        @Override
                        public void onGroupDestroy(final String groupId,
                                                   final String groupName) {
                            // Same clean-up as onUserRemoved, except that the result of
                            // deleteGroup is not checked before logging.
                            if (getInstance().getAllGroupId().contains(groupId)) {
                                try {
                                    getInstance().getGroupMap().remove(groupId);
                                    EventBus.getDefault()
                                            .post(new DestroyGroupMessage(
                                                    groupId, groupName, 1));
                                    new IMGroup.GroupDao(context).deleteGroup(groupId);
                                    HLog.d("IM", "onGroupDestroy: ");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    HLog.d("IM", "onGroupDestroy: fail");
                                }
                            }

                            HLog.d("IM",
                                    "onGroupDestroy(rcv from easemob) id="
                                            + groupId + "  name=" + groupName);
                        }
                    });

        }
        // 用于查询正在运行的进程
        am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Sets the server host; it runs after initConfig, so a stored host from CommonConfig can
        // override the bundled URL.
        loadConfig();
        SOSLocationConfigEntity entity = SOSLocationEntityFactory
                .prepareEntity(this, 2);
        sosLocationManager = SOSLocationBuilder.build(this, entity);

        registerActivityLifecycleCallbacks(this);

        initImageLoader();

        registerBroadcaster();

        // 地图授权
        if (MapViewConfig.MAP_VIEW_TYPE == 0) {
            MapbarEvent.MapBarAuthorization(context);
        }

    }

    /**
     * Registers the push receiver at runtime for the app's own connection and message actions plus
     * boot-completed.
     */
    private void registerBroadcaster() {
        MyRecevicer recevicer = new MyRecevicer();
        IntentFilter filter = new IntentFilter();
        filter.addAction("talnodex.intent.action.CONNECTION_LOST");
        filter.addAction("talnodex.intent.action.MESSAGE_RECEIVE");
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction("talnodex.intent.action.CONNECT");
        registerReceiver(recevicer, filter);

    }

    /**
     * 载入环境变量
     */
    public void loadConfig() {
        // Example: if the asset has URL=A and CommonConfig holds B, the host ends as B; if the
        // stored host is empty it stays A. If the asset cannot be read, the empty Properties gives
        // a null URL, and that null is passed to setHost.
        Properties pr = new Properties();
        InputStream is = null;
        try {
            is = getResources().getAssets().open("config.properties");
            pr.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        String URL = pr.getProperty("URL");

        Config.setHost(URL);

        if (!TextUtils.isEmpty(CommonConfig.getServerHost())) {
            Config.setHost(CommonConfig.getServerHost());
        }
    }

    public static SOSApplication getInstance() {
        return mInstance;
    }

    public SOSLocationManager getSosLocationManager() {
        return sosLocationManager;
    }

    /**
     * Depends on getInstance, so it fails before onCreate has set mInstance.
     */
    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        TestinAgent.leaveBreadcrumb("onActivityCreated:" + activity.getComponentName().getClassName());
        // True only for the first activity created in this process, so the demo database is copied
        // once per process.
        if (mainProcessId == 0) {
            HLog.i("Test", "------to copy demo db");
            copyDemoDb();
        }
        // Stored after the check above, so later activities skip the copy.
        mainProcessId = android.os.Process.myPid();
        //定义计数器
        mActivityCount++;
        ExitAppUtil.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        HLog.i("testActivity", "onActivityStarted:" + activity.getClass());
        // The foreground check runs 500 ms later instead of at once; each call queues its own
        // message, and they are not merged.
        mHandler.sendEmptyMessageDelayed(0, TIME_DELAYED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        TestinAgent.leaveBreadcrumb("onActivityResumed:" + activity.getComponentName().getClassName());
        // Applies a stored kick-out only when the last handler check found the app in the
        // background, or none has run yet. The flag is cleared before kickOut, so it fires once.
        if (PersistentSharedConfig.LoginConfig.isKickedOut() && isBackGround) {
            HLog.i("Test", "to kick out");
            PersistentSharedConfig.LoginConfig.setKickedOut(false);
            LogoutUtil.kickOut(activity, PersistentSharedConfig.LoginConfig.getKickedOutMsg());
        }

        HLog.i("testActivity", "onActivityResumed");
        // Clears the notification list when the app comes back to the front.
        HXSDKHelper.getInstance().getNotifier().reset();  //回到前台的时候,清空通知列表
        // Static reference to the most recently resumed activity; exitApp clears it.
        mActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        HLog.i("testActivity", "onActivityPaused");
        //记录离开前台的时间
        pauseTimeMills = System.currentTimeMillis();

    }

    @Override
    public void onActivityStopped(Activity activity) {
        HLog.i("testActivity", "onActivityStopped");
        mHandler.sendEmptyMessageDelayed(0, TIME_DELAYED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivityCount--;
        // Keeps ExitAppUtil's list in step with addActivity in onActivityCreated.
        ExitAppUtil.getInstance().delActivity(activity);
    }

    /**
     * Delay in milliseconds for every handler check.
     */
    private final int TIME_DELAYED = 500;

    public void exitApp() {
        // Only the first call does anything; the flag is cleared right after the toast thread
        // starts, so a second call during the wait returns at once.
        if (isFirstCrash) {
            if (anrWatchDog != null) {
                anrWatchDog.interrupt();
            }
            // The toast is shown from a fresh thread that prepares its own Looper, so exitApp can
            // be called off the main thread. Looper.loop keeps that thread alive to run the toast.
            new Thread() {
                public void run() {
                    Looper.prepare();
                    crashToast = Toast.makeText(context,
                            context.getResources().getString(R.string.crash_toast), Toast.LENGTH_SHORT);
                    crashToast.show();

                    Looper.loop();
                }
            }.start();

            isFirstCrash = false;

            // Blocks the calling thread for 3 s while the toast shows. If the toast thread has not
            // made the toast by then, crashToast is still null and the cancel is skipped.
            SystemClock.sleep(3000);
            if (crashToast != null) {
                crashToast.cancel();
            }

            mActivity = null;
            // Finishes the activities that ExitAppUtil tracks.
            ExitAppUtil.getInstance().exit();
        }
    }

    /**
     * Images are cached without a size limit under talnodex/imageloader/Cache on external storage,
     * with MD5 file names. They load at thread priority NORM_PRIORITY - 2 (that is, 3), newest
     * request first.
     */
    private void initImageLoader() {
        mImageLoader = ImageLoader.getInstance();
        File sdcardDir = Environment.getExternalStorageDirectory();
        // 设置图片下载缓存存放路径
        File sdcardCacheDir = new File(sdcardDir, "talnodex/imageloader/Cache");
        // 创建配置ImageLoader，设置为全局的配置参数
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                // 将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .discCache(new UnlimitedDiscCache(sdcardCacheDir))
                .build();
        // Initialize ImageLoader with configuration.
        mImageLoader.init(config);
    }

    public ImageLoader getImageLoader() {
        // Builds and initialises the loader on first use if onCreate has not done so yet.
        if (mImageLoader == null) {
            initImageLoader();
        }
        return mImageLoader;
    }

    public static ImageLoader getGlobalImageLoader() {
        return getInstance().getImageLoader();
    }

    public AsyncHttpClient getHttpClient() {
        // Built once on first use. With an unbounded LinkedBlockingQueue the pool never grows past
        // its core size of 1, so requests run one at a time and the 10-second keep-alive has no
        // effect.
        if (asyncHttpClient == null) {
            asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.setThreadPool(new ThreadPoolExecutor(1, 10, 10,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
        }

        return asyncHttpClient;
    }

    public AsyncHttpClient getImHttpClient() {
        // Returns the same shared client as getHttpClient.
        return getHttpClient();
    }

    public static AsyncHttpClient getGlobalHttpClient() {
        return getInstance().getHttpClient();
    }

    public static AsyncHttpClient getGlobalImHttpClient() {
        return getInstance().getImHttpClient();
    }

    public Map<String, IMFriend> getFriendMap() {
        // Loaded from the database on first call; setFirendMap(null) makes the next call reload
        // it.
        if (this.mContactMap == null) {
            IMFriend.IMFriendDao dao = new IMFriend.IMFriendDao(getAppContext());
            mContactMap = dao.getAllFriendToMap();
        }
        return this.mContactMap;
    }

    public void setFirendMap(Map<String, IMFriend> mContactMap) {
        this.mContactMap = mContactMap;
    }

    public List<String> getAllGroupId() {
        // A new list of the map's keys; changing it does not change the cached map.
        List<String> allGroupId = new ArrayList<String>();
        Map<String, IMGroup> gmap = this.getGroupMap();
        Set<String> keySet = gmap.keySet();
        allGroupId.addAll(keySet);
        return allGroupId;
    }

    public Map<String, IMGroup> getGroupMap() {
        // Loaded from the database on first call and then cached; the IM listener removes entries
        // from this same map.
        if (this.mGroupMap == null) {
            IMGroup.GroupDao dao = new IMGroup.GroupDao(getAppContext());
            mGroupMap = dao.getAllgroupToMap();
        }
        return this.mGroupMap;
    }

    public void setGroupMap(Map<String, IMGroup> groupMap) {
        this.mGroupMap = groupMap;
    }

    /**
     * 单独设置群组屏蔽模式
     *
     * @param groupId
     * @param state
     */
    public void setSingleGroupBlockMode(String groupId, boolean state) {
        // Locks on the application, so two calls cannot interleave their read-modify-write of the
        // SDK's list. Example: blocking a group that is already in the list returns without
        // writing anything; unblocking one that is absent does the same.
        synchronized (this) {
            List<String> blockGropus = EMChatManager.getInstance()
                    .getChatOptions().getReceiveNoNotifyGroup();
            // A null list from the SDK is treated as empty, so the first blocked group still gets
            // stored.
            if (blockGropus == null) {
                blockGropus = new ArrayList<String>();
            }
            if (state) {
                if (blockGropus.contains(groupId)) {
                    return;
                }
                blockGropus.add(groupId);
            } else {
                if (!blockGropus.contains(groupId)) {
                    return;
                }
                blockGropus.remove(groupId);
            }
            EMChatManager.getInstance().getChatOptions()
                    .setReceiveNotNoifyGroup(blockGropus);
        }
    }

    /**
     * Keeps isScreen current, notes when the screen went off and, for either action, queues a
     * delayed foreground check.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("intent.getAction() = " + intent.getAction());
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                isScreen = true;
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                isScreen = false;
                startTimingTimeMills = System.currentTimeMillis();
            }
            mHandler.sendEmptyMessageDelayed(0, TIME_DELAYED);
        }
    }

    public int getActivityCount() {
        return mActivityCount;
    }

    private ANRWatchDog anrWatchDog;

    /**
     * Volatile so that the cleared value is seen by other threads that call exitApp.
     */
    private volatile boolean isFirstCrash = true;
}
