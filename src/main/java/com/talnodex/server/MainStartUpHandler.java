/*
 * Runs the startup sync that fills local data, and starts the background services and the push
 * connection. sync() launches each step that has not yet succeeded: area database and table
 * records, achievement, credit, IM, XML module config, base data and customer data. Results come
 * back directly, through the inner ResponseHandler, or through SyncResult, the ISync callback of
 * the AutoSynczation and helper objects this instance is passed to. Each step records its outcome
 * in the shared state_Sync array and then calls sendMsgToHandler, which adds that step's share to
 * the running percentage and posts a progress, success or fail message to the caller's Handler.
 * Calling sync() again retries only failed steps.
 */
package com.talnodex.server;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.CommonConfig;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.WorkPlanItem;
import com.talnodex.dao.config.ConfigConstant;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.statistics.Statistics;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.ISync;
import com.talnodex.sync.SyncDbTools;
import com.talnodex.userdefined.integral.IntegralHelper;
import com.talnodex.userdefined.myachievement.AchievementTools;
import com.talnodex.util.CommonUtils;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.ixnofen.push.api.PushApi;
import com.ixnofen.push.api.Type;
import com.ixnofen.soslocation.SOSLocationService;
import com.norrero.orderlistlib.util.MetaDataUtils;
import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MainStartUpHandler implements ISync {
    public final static String HANDLER_DB = "db";
    public final static String HANDLER_IM = "im";
    public final static String HANDLER_DATA = "data";
    public final static String HANDLER_XML = "xml";
    public final static String HANDLER_CUSTOMER = "customer";
    public static final String HANDLER_ACH = "achievement";
    public static final String HANDLER_CREDIT = "credit";
    private static final String TAG = "MainStartUpHandler";
    /**
     * The SYNC_ values are the msg.what codes sent to the caller's Handler. The STATE_ values are
     * the per-step entries kept in state_Sync.
     */
    public final static int SYNC_SUCCESS = 0;
    public final static int SYNC_PROGRESS = 1;
    public final static int SYNC_FAIL = 2;
    public static final int STATE_FAIL = 2;
    public static final int STATE_SUCCESS = 1;
    static final int STATE_NULL = 0;
    /**
     * Positions in state_Sync. Each step's entry moves from STATE_NULL to STATE_SUCCESS or
     * STATE_FAIL.
     */
    static final int IDX_STATE_SYNC_IM = 1;
    static final int IDX_STATE_SYNC_XML = 0;
    static final int IDX_STATE_SYNC_DB = 2;
    static final int IDX_STATE_SYNC_DATA = 3;
    static final int IDX_STATE_SYNC_CUSTOMER = 4;
    static final int IDX_STATE_SYNC_ACHIVEMENT = 5;
    static final int IDX_STATE_SYNC_CREDIT = 6;
    /**
     * Cumulative progress sent as msg.obj. Successes add DB 0.1, IM 0.2, XML 0.1, DATA 0.2,
     * CUSTOMER 0.2, ACH 0.1 and CREDIT 0.1, so all seven together reach about 1.0. A failed step
     * adds nothing.
     */
    private float percentage = 0;
    private Context mContext;
    private Handler mHandler;
    private List<RequestHandle> requestList;
    /**
     * One entry per IDX_STATE_SYNC_ index, 0 through 6. The length, 7, must grow if a new index is
     * added.
     */
    private int[] state_Sync = new int[7];
    private AutoSynczation syncTool;

    /**
     * Parallel to TOPICS by index: each of the four topics is subscribed with HIGH QOS. Both
     * arrays must keep the same length.
     */
    private final Type.TypeQOS[] QOS_VALUES = new Type.TypeQOS[]{Type.TypeQOS.HIGH,
            Type.TypeQOS.HIGH, Type.TypeQOS.HIGH,Type.TypeQOS.HIGH};
    private final String[] TOPICS = new String[]{"notice","logout","warning","approval"};

    public MainStartUpHandler(Context context, Handler handler) {
        // Keeps only the application context for the services, files and preferences used later.
        // syncTool is given the context as passed in.
        mContext = context.getApplicationContext();
        mHandler = handler;
        requestList = new ArrayList<RequestHandle>();
        syncTool = new AutoSynczation(context,this);
        percentage = (float) 0.0;
        // Starts every step at STATE_NULL, so isSyncProgress reports progress until the tracked
        // steps report back.
        for (int i = 0; i < this.state_Sync.length; i++) {
            state_Sync[i] = STATE_NULL;
        }
        Statistics.alarm(mContext);
    }


    public void cancelAll() {
        syncTool.cancelAllSync();
    }
    
    /**
     * 开启推送
     */
    public void startPush(){
    	HLog.i("pushService","to start push");
       PushApi.connect(TOPICS,QOS_VALUES,mContext);
    }

    /**
     * Starts the three background services by intent, then the timed location service for the
     * stored user id. Each call is independent, so their order has no effect on the results.
     */
    public void startService() {
        startAutoSync();
        startReportSync();
        startAutoUpload();
        startAutoLocation();
    }

    /**
     * 开启自动同步
     */
    private void startAutoSync() {
        // Resets the cached syncFlag to "0" before the auto sync service is started.
        SharedPreferenceTools.getInstance(mContext).setCache("syncFlag", "0");
        Intent repeatService = new Intent();
        repeatService.setAction("com.talnodex.AUTO_SYNC_SERVICE");
        // The package is set from the value MetaDataUtils.getAPPVersion returns, which the
        // explicit intent needs in order to resolve.
        repeatService.setPackage(MetaDataUtils.getAPPVersion(mContext));
        mContext.startService(repeatService);
    }

    private void startAutoLocation() {
        String userId = PersistentSharedConfig.getUserId(mContext);
        SOSLocationService.startTimedLocationService(userId, mContext);
    }

    /**
     * 开启报表自动同步
     */
    private void startReportSync() {
        Intent reporService = new Intent();
        reporService.setAction("com.talnodex.REPORT_AUTO_SYNC_SERVICE");
        reporService.setPackage(MetaDataUtils.getAPPVersion(mContext));
        mContext.startService(reporService);
    }

    private void startAutoUpload() {
        HLog.i(TAG,"to startAutoUpload");
        Intent autoService = new Intent();
        autoService.setAction("com.talnodex.AUTO_UPLOAD_SERVICE");
        autoService.setPackage(MetaDataUtils.getAPPVersion(mContext));
        mContext.startService(autoService);
    }

    /**
     * 创建中国地区数据库
     */
    public void createDatabase() {
        // If the database file already exists, the step succeeds at once. The message is sent only
        // on the first success, so percentage gains its 0.1 only once.
        File file = mContext.getDatabasePath("area4.2.3.db");
        if (file.exists()) {
            if (state_Sync[IDX_STATE_SYNC_DB] != STATE_SUCCESS) {
                state_Sync[IDX_STATE_SYNC_DB] = STATE_SUCCESS;
                sendMsgToHandler(IDX_STATE_SYNC_DB);
                HLog.i(TAG, "area dataBase exist");
            }
        } else {
            // Copies off the calling thread; state_Sync and the handler message are updated back
            // on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    OutputStream os = null;
                    // Copies the asset of the same name into the app's database path in 1024-byte
                    // chunks.
                    File file = mContext.getDatabasePath("area4.2.3.db");
                    boolean copied = false;
                    try {
                        is = mContext.getAssets().open("area4.2.3.db");
                        os = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                        os.flush();
                        os.close();
                        copied = true;
                        HLog.i(TAG, "copy area dataBase success");
                    } catch (IOException e) {
                        HLog.i("Test", "sync xml fail: " + android.util.Log.getStackTraceString(e));
                        HLog.i(TAG, "copy area dataBase fail:" + e.getStackTrace());
                    } finally {
                        IOUtils.closeQuietly(is);
                        IOUtils.closeQuietly(os);
                    }
                    // A failed copy deletes any partial file. Otherwise the next call would find
                    // the file and report success for a broken database.
                    if (!copied) {
                        file.delete();
                    }
                    final boolean success = copied;
                    // The result is posted to the main looper, so state_Sync and the Handler
                    // message are updated off the copy thread. Failure always sends a fresh
                    // STATE_FAIL message.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                if (state_Sync[IDX_STATE_SYNC_DB] != STATE_SUCCESS) {
                                    state_Sync[IDX_STATE_SYNC_DB] = STATE_SUCCESS;
                                    sendMsgToHandler(IDX_STATE_SYNC_DB);
                                }
                            } else {
                                state_Sync[IDX_STATE_SYNC_DB] = STATE_FAIL;
                                sendMsgToHandler(IDX_STATE_SYNC_DB);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 记录首次同步完成及当前版本
     */
    public void recodeIsFirstStartUp() {
        // Called from sendMsgToHandler once all five tracked steps have succeeded. It stores the
        // first-sync flag and the current local version.
        CommonConfig.setFirstSyncComplete(true);
        CommonConfig.setLastVersion(CommonUtils.getLocalVersions(mContext));
    }

    /**
     * 获取xml配置文件
     */
    public RequestHandle getMobileXmlConfig(final String dateValue) {
        // The returned handle is null when there is no network. In that case the XML step is
        // marked failed right away, and no request is made.
        RequestHandle handle = null;
        boolean isAvable = DeviceTools.isNetworkAvailable(mContext);
        if (isAvable) {
            AsyncHttpClient client = SOSApplication.getGlobalHttpClient();
            RequestParams params = new RequestParams();
            params.put("deviceId", PersistentSharedConfig.getUserId(mContext));
            params.put("lastUpdateTime", dateValue);
            params.put("version", "3.0");
            // The response arrives in ResponseHandler, which writes the config through
            // dealXMLConfig and then updates state_Sync.
            handle = client.post(mContext, Config.getDownloadUrl(), params, new ResponseHandler());
        } else {
            HLog.i("Test", "sync xml fail");
            state_Sync[IDX_STATE_SYNC_XML] = STATE_FAIL;
            sendMsgToHandler(IDX_STATE_SYNC_XML);
        }
        return handle;
    }

    /**
     * Expects JSON with string fields xml and lastUpdateTime. If parsing fails, or xml is empty,
     * no file is written. The work plan items are still rebuilt from the current module config,
     * and the update time is still saved.
     */
    public void dealXMLConfig(String strResult) {
        String xmlStr = "";
        String lastUpdateTime = "";
        try {
            JSONObject jsonobj = new JSONObject(strResult);
            xmlStr = jsonobj.getString("xml");
            lastUpdateTime = jsonobj.getString("lastUpdateTime");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (!"".equals(xmlStr)) {
            FileOutputStream outStream = null;
            try {
                // When Config.configInit is set, the file goes to the app's private file storage.
                // Otherwise FILE_MODULE_CONFIG is opened directly as a path.
                if (Config.configInit) {
                    outStream = mContext.openFileOutput(Config.FILE_MODULE_CONFIG, Context.MODE_PRIVATE);
                } else {
                    outStream = new FileOutputStream(Config.FILE_MODULE_CONFIG);
                }
                outStream.write(xmlStr.getBytes());
                outStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(outStream);
            }
        }

        initWPItemConfig();
        SyncDbTools tool = new SyncDbTools(mContext);
        // The time is saved under the key mobieConfig. syncXmlConfig reads its request time under
        // v30_ent_mobile_config.
        tool.saveUpdateTime(lastUpdateTime, "mobieConfig");

    }

    private void initWPItemConfig() {

        // Rebuilds the work plan items from the module list that ModuleParser returns for "8800".
        // A null list leaves the stored items unchanged.
        ArrayList<HashMap<String, String>> list = ModuleParser.getModuleAAH("8800");
        if (list != null) {
            List<WorkPlanItem> wplist = new ArrayList<WorkPlanItem>();
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> hm = list.get(i);
                WorkPlanItem item = new WorkPlanItem();
                item.setCode(hm.get("id"));
                item.setName(hm.get("text"));
                // Only entries whose hassubmod is "1" carry addId and workId. All others store
                // empty strings for both contents.
                if ("1".equals(hm.get("hassubmod"))) {
                    item.setNew_content(hm.get("addId"));
                    item.setWork_content(hm.get("workId"));
                } else {
                    item.setNew_content("");
                    item.setWork_content("");
                }

                wplist.add(item);
            }

            // The whole list is handed to WPlanHandler in one call after the loop.
            WPlanHandler handler = new WPlanHandler(mContext);
            handler.saveWorkPlanItem(wplist);
        }
    }

    public void copyModules(String filepath) {
        // Copies the module file from the "talnodex" folder on external storage over the private
        // module config file.
        String sdpath = Environment.getExternalStorageDirectory() + "/talnodex/" + filepath;
        FileOutputStream outStream = null;
        FileInputStream inputStream = null;
        try {
            // The source is opened before the target. If the external file is missing, the private
            // config file is not opened and stays as it was.
            inputStream = new FileInputStream(new File(sdpath));
            outStream = mContext.openFileOutput(Config.FILE_MODULE_CONFIG, Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            inputStream.close();
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outStream);
        }
    }

    /**
     * Returns the module list straight from ModuleParser, without touching state_Sync.
     */
    public ArrayList<HashMap<String, String>> initMenuInfo() {
        return ModuleParser.getModules();
    }


    /**
     * Starts the location config service by action only, with no package set.
     */
    public void startConfigService() {
        Intent intent = new Intent("com.talnodex.LOCATION_CONFIG_SERVICE");
        mContext.startService(intent);
    }


    /**
     * Can be called again after failures. Steps already at STATE_SUCCESS are skipped, so
     * percentage is not counted twice for them.
     */
    public void sync() {
        //如果同步失败 重置状态
        for (int i = 0; i < state_Sync.length; i++) {
            // SYNC_FAIL and STATE_FAIL share the value 2, so each failed entry goes back to
            // STATE_NULL and is tried again below.
            if (state_Sync[i] == SYNC_FAIL) {
                state_Sync[i] = STATE_NULL;
            }
        }

        // The DB step runs first, before the network steps. Its success is reported by
        // createDatabase, possibly later from the copy thread.
        if (state_Sync[IDX_STATE_SYNC_DB] != STATE_SUCCESS) {
            HLog.i("Test", "syncDb");
            syncDb();
        }
        if (state_Sync[IDX_STATE_SYNC_ACHIVEMENT] != STATE_SUCCESS) {
            HLog.i("Test", "syncAchivement");
            syncAchivement();
        }
        if (state_Sync[IDX_STATE_SYNC_CREDIT] != STATE_SUCCESS) {
            HLog.i("Test", "syncCredit");
            syncCredit();
        }
        if (state_Sync[IDX_STATE_SYNC_IM] != STATE_SUCCESS) {
            HLog.i("Test", "syncIM");
            syncIM();
        }
        if (state_Sync[IDX_STATE_SYNC_XML] != STATE_SUCCESS) {
            HLog.i("Test", "syncXmlConfig");
            syncXmlConfig();
        }
        if (state_Sync[IDX_STATE_SYNC_DATA] != STATE_SUCCESS) {
            HLog.i("Test", "syncBase");
            syncBase();
        }
        if (state_Sync[IDX_STATE_SYNC_CUSTOMER] != STATE_SUCCESS) {
            HLog.i("Test", "syncCustomer");
            syncCustomer();
        }
    }

    /**
     * The step is marked successful and reported before its data is pulled. A later SyncResult for
     * HANDLER_ACH therefore leaves state_Sync unchanged.
     */
    private void syncAchivement() {
        state_Sync[IDX_STATE_SYNC_ACHIVEMENT] = STATE_SUCCESS;
        sendMsgToHandler(IDX_STATE_SYNC_ACHIVEMENT);

        // 成就同步
        DbOperator dbOpt = DbOperator.getInstance(mContext);
        AchievementTools.initAchievementTableData(mContext, dbOpt, MainStartUpHandler.this, HANDLER_ACH);
    }

    /**
     * Same pattern as syncAchivement: success and its 0.1 are recorded before IntegralHelper pulls
     * data. The HANDLER_CREDIT result that follows is ignored by SyncResult's guard.
     */
    private void syncCredit() {
        state_Sync[IDX_STATE_SYNC_CREDIT] = STATE_SUCCESS;
        sendMsgToHandler(IDX_STATE_SYNC_CREDIT);
        IntegralHelper.pullDataFromServer(mContext, this, HANDLER_CREDIT);
    }

    /**
     * Reports success for both credit and achievement through SyncResult. An entry already at
     * STATE_SUCCESS is not changed.
     */
    public void setCreditAndAcheivementInited() {
        HLog.d("Test", "to setCreditAndAcheivementInited");
        SyncResult(true, HANDLER_CREDIT);
        SyncResult(true, HANDLER_ACH);
    }

    /**
     * The IM result comes back through SyncResult with HANDLER_IM, for example via setImInited. A
     * null handle is simply not tracked.
     */
    private void syncIM() {
        RequestHandle handle = syncTool.initalSyncIM(HANDLER_IM);
        if (handle != null) {
            requestList.add(handle);
        }
    }

    public void setImInited() {
        HLog.d("Test", "to setImInited");
        SyncResult(true, HANDLER_IM);
    }

    public void setCustomerInited() {
        HLog.d("Test", "to setCustomerInited");
        SyncResult(true, HANDLER_CUSTOMER);
    }

    private void syncBase() {
        // Clears sync_data before the base sync starts. It is set back to true in SyncResult only
        // once both base data and customer data have succeeded.
        SharedPreferenceTools.getInstance(mContext).setBoolean("sync_data", false);
        RequestHandle handle = syncTool.initalSync(HANDLER_DATA);
        if (handle != null) {
            requestList.add(handle);
        }
    }

    /**
     * After one full base sync has set sync_base_once, customer data is fetched with typeSync and
     * its handle is tracked. Before that, syncByPage is used and no handle is kept.
     */
    private void syncCustomer() {
        //客户数据
        if (SharedPreferenceTools.getInstance(mContext).getBoolean("sync_base_once")) {
            RequestHandle handle = syncTool.typeSync(HANDLER_CUSTOMER, "v30_md_customer");
            if (handle != null) {
                requestList.add(handle);
            }
        } else {
            syncTool.syncByPage("v30_md_customer", HANDLER_CUSTOMER);
        }
    }

    private final class ResponseHandler extends TalnodexHttpResponseHandler {
        /**
         * Any failure marks the XML step STATE_FAIL, so the next sync() call retries it.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            state_Sync[IDX_STATE_SYNC_XML] = STATE_FAIL;
            HLog.i("Test", "sync xml fail: " + android.util.Log.getStackTraceString(throwable));
            sendMsgToHandler(IDX_STATE_SYNC_XML);
        }

        /**
         * dealXMLConfig runs before the state changes, so the config file and work plan items are
         * written before success is reported.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HLog.i("Test", "sync xml: " + responseString);
            dealXMLConfig(responseString);
            if (state_Sync[IDX_STATE_SYNC_XML] != STATE_SUCCESS) {
                state_Sync[IDX_STATE_SYNC_XML] = STATE_SUCCESS;
                sendMsgToHandler(IDX_STATE_SYNC_XML);
            }
        }
    }

    private void syncXmlConfig() {
        SyncDbTools sdbt = new SyncDbTools(mContext);
        // Sends the last stored update time for this key as lastUpdateTime in the request.
        String configUpdateTime = sdbt.queryUpdateTime("v30_ent_mobile_config");
        RequestHandle request = getMobileXmlConfig(configUpdateTime);
        if (request != null) {
            requestList.add(request);
        }
    }

    /**
     * Loads the table info, sets up the accompany org records, then ensures the area database.
     * Only createDatabase changes the DB entry in state_Sync.
     */
    private void syncDb() {
        DbOperator dbOperator = DbOperator.getInstance(mContext);
        dbOperator.initTableInfo();

        handlerTableRecords();
        /**
         * 创建中国行政区划数据db
         */
        createDatabase();

    }

    private void handlerTableRecords() {
        // Passes 1 to updateTableRecords when ConfigConstant.getAccompanyVist() returns 1, and 0
        // for any other value.
        if(ConfigConstant.getAccompanyVist()==1){
            syncTool.updateTableRecords("v40_accompany_org",1);
        }else{
            syncTool.updateTableRecords("v40_accompany_org",0);
        }
    }




    /**
     * ISync callback keyed by the HANDLER_ type string. An unknown type is only logged. Each
     * branch changes its entry only while the entry is not yet STATE_SUCCESS, so repeat success
     * callbacks are ignored. A failure after a success cannot overwrite it either.
     */
    @Override
    public void SyncResult(boolean isSuccess, String type) {
        HLog.i("Test", "sync: " + type + " : " + isSuccess);
        if (type.equals(HANDLER_DATA)) {
            if (state_Sync[IDX_STATE_SYNC_DATA] != STATE_SUCCESS) {
                state_Sync[IDX_STATE_SYNC_DATA] = isSuccess ? STATE_SUCCESS : STATE_FAIL;
                // The basedata broadcast goes out for every accepted DATA result, failed ones
                // included.
                Intent intent = new Intent("com.ixnofen.sync.basedata");
                mContext.sendBroadcast(intent);
                sendMsgToHandler(IDX_STATE_SYNC_DATA);

                // The first-base-sync flag and sync_data are set by whichever of DATA or CUSTOMER
                // finishes last. For example, DATA succeeds while CUSTOMER is still NULL, and then
                // CUSTOMER succeeds: the CUSTOMER branch performs the update.
                if (state_Sync[IDX_STATE_SYNC_DATA] == STATE_SUCCESS && state_Sync[IDX_STATE_SYNC_CUSTOMER] == STATE_SUCCESS) {
                    setFirstBaseSync(isSuccess);
                    SharedPreferenceTools.getInstance(mContext).setBoolean("sync_data", true);
                }
            }
        } else if (type.equals(HANDLER_IM)) {
            if (state_Sync[IDX_STATE_SYNC_IM] != STATE_SUCCESS) {
                state_Sync[IDX_STATE_SYNC_IM] = isSuccess ? STATE_SUCCESS : STATE_FAIL;
                sendMsgToHandler(IDX_STATE_SYNC_IM);
            }

        } else if (type.equals(HANDLER_CUSTOMER)) {
            if (state_Sync[IDX_STATE_SYNC_CUSTOMER] != STATE_SUCCESS) {
                state_Sync[IDX_STATE_SYNC_CUSTOMER] = isSuccess ? STATE_SUCCESS : STATE_FAIL;
                sendMsgToHandler(IDX_STATE_SYNC_CUSTOMER);
                if (state_Sync[IDX_STATE_SYNC_DATA] == STATE_SUCCESS && state_Sync[IDX_STATE_SYNC_CUSTOMER] == STATE_SUCCESS) {
                    setFirstBaseSync(isSuccess);
                    SharedPreferenceTools.getInstance(mContext).setBoolean("sync_data", true);
                }
            }
        } else if (type.equals(HANDLER_ACH)) {
            if (state_Sync[IDX_STATE_SYNC_ACHIVEMENT] != STATE_SUCCESS) {
                state_Sync[IDX_STATE_SYNC_ACHIVEMENT] = isSuccess ? STATE_SUCCESS : STATE_FAIL;
                sendMsgToHandler(IDX_STATE_SYNC_ACHIVEMENT);
            }
        } else if (type.equals(HANDLER_CREDIT)) {
            if (state_Sync[IDX_STATE_SYNC_CREDIT] != STATE_SUCCESS) {
                state_Sync[IDX_STATE_SYNC_CREDIT] = isSuccess ? STATE_SUCCESS : STATE_FAIL;
                sendMsgToHandler(IDX_STATE_SYNC_CREDIT);
            }
        }
    }


    /**
     * Adds the step's share to percentage only when its entry is STATE_SUCCESS. It then picks one
     * overall state from the five tracked entries.
     */
    private void sendMsgToHandler(int idx) {
        switch (idx) {
            case IDX_STATE_SYNC_DB:
                if (state_Sync[IDX_STATE_SYNC_DB] == STATE_SUCCESS) {
                    HLog.i("Test", "sync db success");
                    percentage += 0.1f;
                }

                break;
            case IDX_STATE_SYNC_IM:
                if (state_Sync[IDX_STATE_SYNC_IM] == STATE_SUCCESS) {
                    HLog.i("Test", "sync im success");
                    percentage += 0.2f;
                } else {
                    HLog.i("Test", "sync im fail");
                }
                break;
            case IDX_STATE_SYNC_XML:
                if (state_Sync[IDX_STATE_SYNC_XML] == STATE_SUCCESS) {
                    HLog.i("Test", "sync xml success");
                    percentage += 0.1f;
                }
                break;
            case IDX_STATE_SYNC_DATA:
                if (state_Sync[IDX_STATE_SYNC_DATA] == STATE_SUCCESS) {
                    HLog.i("Test", "sync base data success");
                    percentage += 0.2f;
                } else {
                    HLog.i("Test", "sync base data fail");
                }
                break;
            case IDX_STATE_SYNC_CUSTOMER:
                if (state_Sync[IDX_STATE_SYNC_CUSTOMER] == STATE_SUCCESS) {
                    HLog.i("Test", "sync customer data success");
                    percentage += 0.2f;
                } else {
                    HLog.i("Test", "sync customer data fail");
                }
                break;
            case IDX_STATE_SYNC_ACHIVEMENT:
                if (state_Sync[IDX_STATE_SYNC_ACHIVEMENT] == STATE_SUCCESS) {
                    HLog.i("Test", "sync config success");
                    percentage += 0.1f;
                } else {
                    HLog.i("Test", "sync achievement fail");
                }
                break;
            case IDX_STATE_SYNC_CREDIT:
                if (state_Sync[IDX_STATE_SYNC_CREDIT] == STATE_SUCCESS) {
                    HLog.i("Test", "sync credit success");
                    percentage += 0.1f;
                } else {
                    HLog.i("Test", "sync im fail");
                }
                break;
        }
        // Progress wins while any tracked entry is still NULL. Success needs all five to be
        // STATE_SUCCESS. Anything else is reported as SYNC_FAIL.
        int state = SYNC_FAIL;
        if (isSyncProgress()) {
            state = SYNC_PROGRESS;
        } else if (hasSyncCompleteSuccess()) {
            state = SYNC_SUCCESS;
            // The first startup is recorded every time this branch is reached. For example, a
            // second DB success message after completion would record it again.
            recodeIsFirstStartUp();
            HLog.i(TAG, "-------------已完成同步-----------------");
        } else {
            HLog.i(TAG, "-------------未完成同步-----------------");
        }

        if (mHandler != null) {

            Message msg = mHandler.obtainMessage();
            // msg.obj holds the running percentage as a boxed Float, and msg.what holds
            // SYNC_PROGRESS, SYNC_SUCCESS or SYNC_FAIL.
            msg.obj = percentage;
            msg.what = state;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Checks only XML, CUSTOMER, DB, DATA and IM. Achievement and credit never keep the sync in
     * progress.
     */
    public boolean isSyncProgress() {

        return state_Sync[IDX_STATE_SYNC_XML] == STATE_NULL
                || state_Sync[IDX_STATE_SYNC_CUSTOMER] == STATE_NULL
                || state_Sync[IDX_STATE_SYNC_DB] == STATE_NULL
                || state_Sync[IDX_STATE_SYNC_DATA] == STATE_NULL || state_Sync[IDX_STATE_SYNC_IM] == STATE_NULL;
    }

    /**
     * Requires the same five entries to be STATE_SUCCESS. Achievement and credit are not part of
     * the check.
     */
    public boolean hasSyncCompleteSuccess() {
        return state_Sync[IDX_STATE_SYNC_IM] == STATE_SUCCESS
                && state_Sync[IDX_STATE_SYNC_DATA] == STATE_SUCCESS
                && state_Sync[IDX_STATE_SYNC_CUSTOMER] == STATE_SUCCESS
                && state_Sync[IDX_STATE_SYNC_XML] == STATE_SUCCESS
                && state_Sync[IDX_STATE_SYNC_DB] == STATE_SUCCESS;
    }

    /**
     * True only when none of the five tracked entries is NULL and at least one of them is
     * STATE_FAIL.
     */
    public boolean hasSyncCompleteFail() {
        return !(state_Sync[IDX_STATE_SYNC_XML] == STATE_NULL
                || state_Sync[IDX_STATE_SYNC_CUSTOMER] == STATE_NULL
                || state_Sync[IDX_STATE_SYNC_DB] == STATE_NULL
                || state_Sync[IDX_STATE_SYNC_DATA] == STATE_NULL
                || state_Sync[IDX_STATE_SYNC_IM] == STATE_NULL || hasSyncCompleteSuccess());
    }

    /**
     * Sets sync_base_once only on success and only once. After that, syncCustomer takes the
     * typeSync path.
     */
    private void setFirstBaseSync(boolean isSuccess) {
        if (isSuccess && !SharedPreferenceTools.getInstance(mContext).getBoolean("sync_base_once")) {
            SharedPreferenceTools.getInstance(mContext).setBoolean("sync_base_once", isSuccess);
        }
    }


}
