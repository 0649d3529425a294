/*
 * Builds a tabbed screen from the module config for the module-list id passed in the "btntag"
 * extra, with one child activity per tab. For custom-module tabs, the title-bar button acts as
 * Submit. Submit validates the current tab's widgets, uploads their camera images and asks the tab
 * activity for an XML Document. A SubmitPdu thread then uploads that Document through UploadUtils,
 * and onRequestSaved logs the saved request and forwards it to the IM group. A broadcast handled
 * by UpdateBroadcast and mHandler hides or shows the tab strip. Several methods look up tab
 * configs by the current tab's index, so m_tabs must stay index-aligned with the TabHost.
 */
package com.talnodex.convertible;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.cytabex.utils.SOSLog;
import com.talnodex.config.ClassManager;
import com.talnodex.config.Config;
import com.talnodex.config.ModulsContentManager;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.func.TsCamera;
import com.talnodex.customwidget.func.TsExpandManager;
import com.talnodex.customwidget.func.TsInfoManager;
import com.talnodex.dao.IMMessageInfo;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.server.DynamicHandler;
import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.userdefined.order.OrderManagerActivity;
import com.talnodex.userdefined.promotion.apply.PromotionsActivity;
import com.talnodex.userdefined.promotion.execute.SalesExecutiveActivity;
import com.talnodex.util.CardDetailView;
import com.talnodex.util.FileOper;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.talnodex.widget.GuideDialog;
import com.ixnofen.sosconfig.SOSGlobalConfigEntity;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.io.XMLWriter;

/**
 * Acts as the change listener of its own TabHost and as the save listener of the uploads started
 * by SubmitPdu, so both tab switches and saved uploads call back into this activity.
 */
@SuppressLint("NewApi")
public class TsTabActivity extends TabActivity implements TabHost.OnTabChangeListener, UploadUtils.OnRequestSavedListener {
    public static final String TAG = "TsTabActivity";
    /**
     * Action that UpdateBroadcast listens for; an int extra "update" of 0 hides the tab strip and
     * 1 shows it.
     */
    public static final String BROADCAST_UPDATE_TAB_UI = "broadcast_update_tab_ui";
    public int intCounter = 0;
    protected static final int GUI_STOP_NOTIFIER = 0x108;
    protected static final int GUI_THREADING_NOTIFIER = 0x109;
    /**
     * Created in onCreate on the main thread, so failUI and successUI run on the UI thread even
     * when they are posted from result callbacks.
     */
    private Handler m_handler = null;
    public Button m_commit;
    private TextView m_title;
    private TextView backImg;
    private RelativeLayout m_titleLayout;
    private TabHost m_tabHost;
    private TabWidget m_tabwidget;
    /**
     * One map per tab from ModuleParser, with keys such as id, type, hassubmod and text. After
     * loadTabs, entry i describes TabHost tab i; dissmissDialog, submitOk, onTabChanged,
     * clearUIDate and getModuleId all index it by getCurrentTab().
     */
    private ArrayList<HashMap<String, String>> m_tabs;
    /**
     * Module-list id from the "btntag" extra; it selects the tab config and is passed to child
     * activities as "modulesid".
     */
    private String m_modules_id;
    /**
     * Default text for failUI; the result callbacks overwrite it with the tab activity's
     * getErrorInfo() before they post failUI.
     */
    private String m_errorInfo = "数据上传失败";
    private String m_successInfo = "";
    private GuideDialog mGuideDialog;
    private UpdateBroadcast myBroadcast = null;

    /**
     * Created in onCreate; onRequestSaved uses it to store the operator record and to send the IM
     * message.
     */
    public MyOperatorRecordHandler operatorHandler = null;
    public DynamicHandler mDynamicHandler = null;

    /**
     * Applies the tab-strip state sent through UpdateBroadcast and also stores it as
     * "key_tab_enable" in shared preferences; values of what other than 0 and 1 change nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                m_tabwidget.setVisibility(View.GONE);
                SharedPreferenceTools.getInstance(TsTabActivity.this).setBoolean("key_tab_enable", false);
            } else if (msg.what == 1) {
                m_tabwidget.setVisibility(View.VISIBLE);
                SharedPreferenceTools.getInstance(TsTabActivity.this).setBoolean("key_tab_enable", true);
            }
        }
    };

    /**
     * Posted when the tab activity returns no Document: it closes the tab's progress dialog, shows
     * m_errorInfo and re-enables Submit so the user can submit again.
     */
    final Runnable failUI = new Runnable () {
        @Override
        public void run() {
            dissmissDialog();
            AlertDialogWidget.getInstance(TsTabActivity.this).createAlertDialog("温馨提示", m_errorInfo);
            m_commit.setEnabled(true);
        }
    };

    /**
     * Unlike failUI, this leaves m_commit disabled; showSubmitBar enables it again when a
     * custom-module tab is selected.
     */
    final Runnable successUI = new Runnable () {
        @Override
        public void run() {
            dissmissDialog();
            AlertDialogWidget.getInstance(TsTabActivity.this).createAlertDialog(null, getString(R.string.alert_dialog_msg_success),
                    getString(R.string.alert_dialog_btn_positive), new AlertDialogWidget.PopupDialogClick() {
                        // After OK, module lists 29 and 30 return to the first tab, lists 32, 63
                        // and 28 close this screen, and any other list stays on the current tab.
                        @Override
                        public void onDialogBottonButtonClick() {
                            // 提交完定位到第一个Tab页面
                            if ("29".equals(m_modules_id) || "30".equals(m_modules_id)) {
                                m_tabHost.setCurrentTab(0);
                            }
                            else if (m_modules_id.equals("32") || m_modules_id.equals("63") || m_modules_id.equals("28")) {
                                // 提交后直接退出页面
                                finish();
                            }
                        }
                    });
        }
    };

    /**
     * The order of steps matters here. The receiver is registered before the module-35 broadcast
     * is sent, and m_tabs is loaded before both that loop and loadTabs read it. Tabs are added
     * before setCurrentTab(0) and resetTabShow, which color the indicators that loadTabs inflated.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗口标题
        setContentView(R.layout.activity_ts_tab);
        operatorHandler = new MyOperatorRecordHandler(this);
        mDynamicHandler = new DynamicHandler(getApplicationContext(), null);

        // The registration is paired with the unregister in onDestroy, which clears the field
        // again.
        if (myBroadcast == null) {
            myBroadcast = new UpdateBroadcast();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BROADCAST_UPDATE_TAB_UI);
            registerReceiver(myBroadcast, filter);
        }

        setProgressBarVisibility(true);
        m_handler = new Handler();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            m_modules_id = extras.getString("btntag");
        } else {
            finish();
        }

        // 标题
        m_title = (TextView) findViewById(R.id.top_activity_name);
        // 返回按钮
        backImg = (TextView) findViewById(R.id.top_left_imgBtn);
        backImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // 提交按钮
        m_commit = (Button) findViewById(R.id.top_right_btn);
        m_commit.setOnClickListener(new BtnCommitListener());

        // 标题栏
        m_titleLayout = (RelativeLayout) findViewById(R.id.lltitle);

        // 加载Tabs配置
        ModuleParser.load(getApplicationContext());
        // May return null; the module-35 loop is then skipped and loadTabs returns at once,
        // leaving the TabHost empty.
        m_tabs = ModuleParser.getModule(m_modules_id);

        // 加载tabhost并设置其事件侦听器
        m_tabHost = getTabHost();
        m_tabHost.setOnTabChangedListener(this);
        // TABWidget对象
        m_tabwidget = m_tabHost.getTabWidget();

        // 含有ID为35的模块时，发送广播隐藏TabWidget
        for(int i = 0; m_tabs != null && i < m_tabs.size(); i++) {
            // Only the first matching entry sends the broadcast; UpdateBroadcast turns update=0
            // into a mHandler message that hides the strip and stores key_tab_enable as false.
            if(m_tabs.get(i).get("id").equals("35")) {
               Intent updateIntent = new Intent();
               updateIntent.putExtra("update", 0);
               updateIntent.setAction(BROADCAST_UPDATE_TAB_UI);
               sendBroadcast(updateIntent);
               break;
            }
        }

        // Build.VERSION.SDK is the API level as a string. From API 14 on, the TabWidget dividers
        // are removed, and the indicator layout's own line view stands between tabs; the last one
        // is hidden below.
        if (Integer.parseInt(Build.VERSION.SDK) >= 14) {
            m_tabwidget.setDividerDrawable(null);
        }

        // 加载Tabs
        loadTabs();

        // 设置默认的页签
        m_tabHost.setCurrentTab(0);

        // 重新设置tab样式
        resetTabShow();

        // 隐藏最后一项的分割线
        View v = m_tabwidget.getChildAt(m_tabwidget.getChildCount() - 1);
        // With no tabs the index is -1 and getChildAt returns null, so the hide step is skipped.
        if (v != null) {
            (v.findViewById(R.id.tabhost_widget_line)).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 102 results are passed on to the activity behind the current tab when it is a
        // TsSubTabActivity or a LocationBizActivity; other codes and activity types are not passed
        // on.
        if (requestCode == 102) {
            if (m_tabHost.getCurrentView().getContext() instanceof TsSubTabActivity) {
                TsSubTabActivity act = (TsSubTabActivity)m_tabHost.getCurrentView().getContext();
                act.onActivityResult(requestCode, resultCode, data);
            } else if (m_tabHost.getCurrentView().getContext() instanceof LocationBizActivity) {
                LocationBizActivity act = (LocationBizActivity)m_tabHost.getCurrentView().getContext();
                act.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the receiver from onCreate before the activity is destroyed.
     */
    protected void onDestroy() {
        if(myBroadcast != null) {
            unregisterReceiver(myBroadcast);
            myBroadcast = null;
        }
        super.onDestroy();
    }

    /**
     * 加载Tab列表
     */
    private void loadTabs() {
        // A null config adds no tabs, and the empty-list and single-tab checks at the end are not
        // reached.
        if (m_tabs == null) {
            return;
        }
        // Entries that get no tab are removed from m_tabs and i is stepped back, so the entry
        // shifted into slot i is read next and m_tabs stays aligned with the TabHost. Example: for
        // ids [40, 51, 44], 51 is removed at i=1, i drops to 0 and then rises to 1, so 44 is read
        // and becomes tab 1.
        for (int i = 0; i < m_tabs.size(); i++) {
            HashMap<String, String> map = m_tabs.get(i);

            if (map.get("type").equals("cus_module")) {
                // A module with sub-modules gets a nested TsSubTabActivity keyed by its parent id;
                // each tab's tag is its module id.
                if (map.get("hassubmod").equals("1")) {
                    Intent intent = new Intent(this, TsSubTabActivity.class);
                    // 父模块ID
                    intent.putExtra("parentid", map.get("id"));
                    // 模块列表ID
                    intent.putExtra("modulesid", m_modules_id);
                    // 增加tabspec
                    TabHost.TabSpec spec = m_tabHost.newTabSpec(map.get("id")).setIndicator(getTabPanel(map.get("text")))
                            .setContent(intent);
                    m_tabHost.addTab(spec);
                } else {
                    // ID为51、52的模块不加载
                    if (map.get("id").equals("51") || map.get("id").equals("52")) {
                        // Modules 51 and 52 are dropped from this tab list only; hideSubmitBar
                        // still looks up module 51 in list 31 through ModuleParser.
                        m_tabs.remove(i);
                        --i;
                    } else {
                        // 直接编辑页面
                        Intent intent = null;
                        // Five module ids open LocationBizActivity and every other custom module
                        // opens BizActivity. Both get the module id, the list id, the title and
                        // this activity's "vcf" extra, which may be null.
                        String moduleid = map.get("id");//moduleId
                        // 部分模块走位置业务界面
                        if ("44".equals(moduleid) || "340".equals(moduleid) ||
                                "341".equals(moduleid) || "64".equals(moduleid) || "65".equals(moduleid)) {
                            intent = new Intent(this, LocationBizActivity.class);
                        } else {
                            intent = new Intent(this, BizActivity.class);
                        }
                        // 模块ID
                        intent.putExtra("moduleid", map.get("id"));
                        // 模块列表ID
                        intent.putExtra("modulesid", m_modules_id);
                        // 标题名称
                        intent.putExtra("titleName", map.get("text"));
                        // vcf名片名称
                        String vcf = getIntent().getStringExtra("vcf");
                        intent.putExtra("vcf", vcf);
                        // 增加tabspec
                        TabHost.TabSpec spec = m_tabHost.newTabSpec(map.get("id"))
                                .setIndicator(getTabPanel(map.get("text"))).setContent(intent);
                        m_tabHost.addTab(spec);
                    }
                }
            } else {
                // 非自定义模块，按ID加载对应的Activity
                Class<?> actClass = ClassManager.getExeClass(map.get("id"));
                // A non-custom module needs a class registered in ClassManager; id 33 and ids with
                // no class are removed from m_tabs the same way as 51 and 52.
                if (actClass != null && !map.get("id").equals("33")) {
                    Intent intent = new Intent();
                    intent.setClass(this, actClass);
                    intent.putExtra("tabid", map.get("id"));

                    // 增加tabspec
                    TabHost.TabSpec spec = m_tabHost.newTabSpec(map.get("id")).setIndicator(getTabPanel(map.get("text")))
                            .setContent(intent);
                    m_tabHost.addTab(spec);
                } else {
                    m_tabs.remove(i);
                    --i;
                }
            }
        }

        // 没有Tab时，标题设置成“无标题”并隐藏提交按钮
        if (m_tabs.size() == 0) {
            hideSubmitBar("无标题");
        }

        // 只有一个Tab时隐藏TabWidget
        if (m_tabs.size() == 1) {
            m_tabwidget.setVisibility(View.GONE);
        }

    }

    /**
     * 绘制Tab表头
     *
     * @param name
     * @return
     */
    private View getTabPanel(String name) {
        // Inflated without a parent; the TabHost attaches it as the indicator, and resetTabShow
        // later finds its tabhost_widget text by id.
        View view = LayoutInflater.from(this).inflate(R.layout.tabhost_tabbtn, null);
        TextView text = (TextView) view.findViewById(R.id.tabhost_widget);
        text.setText(name);
        return view;
    }

    /**
     * 重置Tab的样式
     */
    private void resetTabShow() {
        // Colors the indicator at getCurrentTab() as selected and all others as normal; it runs
        // after setup and on every tab change.
        for (int i = 0; i < m_tabwidget.getChildCount(); i++) {
            View v = m_tabwidget.getChildAt(i);
            TextView text = (TextView) v.findViewById(R.id.tabhost_widget);
            if (m_tabHost.getCurrentTab() == i) {
                text.setTextColor(getResources().getColor(R.color.tabbar_text_select));
            } else {
                text.setTextColor(getResources().getColor(R.color.tabbar_text_nor));
            }
        }
    }

    /**
     * 关闭弹出框
     */
    private void dissmissDialog() {
        // Precondition: a tab without sub-modules hosts a BizActivity or a subclass, since the
        // view's context is cast to it directly.
        int tabindex = m_tabHost.getCurrentTab();
        if (m_tabs.get(tabindex).get("hassubmod").equals("1")) {
            TsSubTabActivity act = (TsSubTabActivity) m_tabHost.getCurrentView().getContext();
            act.dissmissDialog();
        } else {
            BizActivity act = (BizActivity) m_tabHost.getCurrentView().getContext();
            act.dissmissProgress();
            act.cleanRepeatDialog();
        }
    }

    /**
     * 提交给用户的提醒，弹出窗，
     */
    public void submitAlert() {
        // Anchors the dialog on the parent activity when this one is embedded, and on itself
        // otherwise; OK leads to submitOk and Cancel to submitCancel.
        AlertDialogWidget.getInstance(getParent() == null ? TsTabActivity.this : getParent()).createAlertDialog(
                getString(R.string.friendly_tips_title), getString(R.string.submit_tips_msg), getString(R.string.friendly_ok),
                new AlertDialogWidget.PopupDialogClick() {
                    @Override
                    public void onDialogBottonButtonClick() {
                        submitOk();
                    }
                }, getString(R.string.friendly_cancle), new AlertDialogWidget.PopupDialogClick() {
                    @Override
                    public void onDialogBottonButtonClick() {
                        submitCancel();
                    }
                });
    }

    /**
     * 确认提交的事件
     */
    public void submitOk() {
        // Submit is disabled first, so taps during the submit are ignored; each early return below
        // enables it again.
        m_commit.setEnabled(false);
        // 提交当前选中的页签
        int tabindex = m_tabHost.getCurrentTab();
        // Validation and image upload run only while the button shows the submit label; the result
        // step after this block runs either way.
        if ((m_commit.getVisibility() == View.VISIBLE) && "提交".equals(m_commit.getText())) {
            AbstractWidget[] m_ctrl = null;
            // Widgets come from the current tab's activity; a tab hosting neither kind leaves
            // m_ctrl null, and the submit stops.
            if (m_tabs.get(tabindex).get("hassubmod").equals("1")) {
                TsSubTabActivity act = (TsSubTabActivity) m_tabHost.getCurrentView().getContext();
                m_ctrl = act.getWidget();
            } else if (m_tabHost.getCurrentView().getContext() instanceof BizActivity) {
                BizActivity act = (BizActivity) m_tabHost.getCurrentView().getContext();
                m_ctrl = act.getWidget();
            }
            if (m_ctrl == null) {
                m_commit.setEnabled(true);
                return;
            }
            // 检查数据合法性
            for (int i = 0; i < m_ctrl.length; i++) {
                if (m_ctrl[i] != null) {
                    String message = m_ctrl[i].check(TsTabActivity.this);
                    if (message != null) {
                        AlertDialogWidget.getInstance(TsTabActivity.this).createAlertDialog("温馨提示", message.toString());
                        m_commit.setEnabled(true);
                        return;
                    }
                }
            }
            // Stays empty when no widget maps to v30_md_customer.name; with several matches the
            // last one wins. The value attribute of its info element is passed to every image
            // upload.
            String customerCode = "";
            for (int i = 0; i < m_ctrl.length; i++) {
                if (m_ctrl[i] != null && m_ctrl[i].source_metadata_column_code != null
                        && m_ctrl[i].source_metadata_column_code.equals("v30_md_customer.name")) {
                    customerCode = m_ctrl[i].getInfoValue().attributeValue("value");
                }
            }
            // Camera widgets are uploaded when they sit at the top level or one level inside a
            // TsInfoManager or TsExpandManager; deeper nesting is not searched.
            for (int i = 0; i < m_ctrl.length; i++) {
                if (m_ctrl[i] != null) {
                    if (m_ctrl[i] instanceof TsCamera) {
                        ((TsCamera) m_ctrl[i]).uploadImage(customerCode);
                    }
                    if (m_ctrl[i] instanceof TsInfoManager) {
                        for (int m = 0; m < ((TsInfoManager) m_ctrl[i]).m_ctrls.length; m++) {
                            if (((TsInfoManager) m_ctrl[i]).m_ctrls[m] != null
                                    && ((TsInfoManager) m_ctrl[i]).m_ctrls[m] instanceof TsCamera) {
                                ((TsCamera) ((TsInfoManager) m_ctrl[i]).m_ctrls[m]).uploadImage(customerCode);
                            }
                        }
                    }
                    if (m_ctrl[i] instanceof TsExpandManager) {
                        for (int n = 0; n < ((TsExpandManager) m_ctrl[i]).m_ctrls.length; n++) {
                            if (((TsExpandManager) m_ctrl[i]).m_ctrls[n] != null
                                    && ((TsExpandManager) m_ctrl[i]).m_ctrls[n] instanceof TsCamera) {
                                ((TsCamera) ((TsExpandManager) m_ctrl[i]).m_ctrls[n]).uploadImage(customerCode);
                            }
                        }
                    }
                }
            }
        }
        // Makes sure the talnodex/modfiles folder exists on external storage before the tab
        // activity builds its result.
        FileOper fp = new FileOper();
        fp.checkDirExist(Environment.getExternalStorageDirectory() + "/talnodex/modfiles/");

        // Sub-module tabs use the nested TsSubTabActivity's dialog and result. Other tabs use
        // BizActivity's progress and result, plus the contact JSON when the tab is a
        // LocationBizActivity.
        if (m_tabs.get(tabindex).get("hassubmod").equals("1")) {
            TsSubTabActivity act = (TsSubTabActivity) m_tabHost.getCurrentView().getContext();

            act.createDialog();
            act.getResult(new CarameCallBack.GetResult() {

                @Override
                public void onGetResultSuccess(Document doc) {
                    if (doc == null) {
                        m_errorInfo = ((TsSubTabActivity) m_tabHost.getCurrentView().getContext()).getErrorInfo();
                        m_handler.post(failUI);
                        return;
                    }

                    // doc can be null when the form produced no result; the error is then shown
                    // instead. Otherwise the success dialog is posted straight away, without
                    // waiting for the upload to finish.
                    new Thread(new SubmitPdu(doc, ""), "TsTabActivity").start();
                    m_handler.post(successUI);

                }
            });
        } else {
            BizActivity act = (BizActivity) m_tabHost.getCurrentView().getContext();
            act.createProgress();

            // 获取上传联系人的json字符串(即：上传通讯录)
            String paramStr = "";
            if (act instanceof LocationBizActivity) {
                paramStr = ((LocationBizActivity) act).packContact();
            }

            // Copied into a final local so the anonymous callback can read it; it stays empty for
            // a plain BizActivity tab.
            final String jsonArrStr = paramStr;
             act.getResult(new CarameCallBack.GetResult() {
                 @Override
                 public void onGetResultSuccess(Document doc) {
                    if (doc == null) {
                        m_errorInfo = ((BizActivity) m_tabHost.getCurrentView().getContext()).getErrorInfo();
                        m_handler.post(failUI);
                        return;
                    }
                    // SubmitPdu reads the current tab's module id as it is built here, inside the
                    // callback.
                    new Thread(new SubmitPdu(doc, jsonArrStr), "TsTabActivity").start();
                    m_handler.post(successUI);
                }
             });
        }
    }

    /**
     * 取消提交
     */
    public void submitCancel() {
    }

    /**
     * 按钮事件侦听
     */

    public class BtnCommitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            submitAlert();
        }
    }

    /**
     * Turns the result Document into an XML string, adds the user id and the contact JSON, and
     * uploads it synchronously on its own thread; the saved request then comes back through
     * onRequestSaved.
     */
    class SubmitPdu implements Runnable {
        private Document doc;
        private String jsonArrStr;// 联系人json字符串
        /**
         * Set before the constructor body runs; for a sub-module tab, getModuleId gives the id of
         * the inner selected tab.
         */
        private String moduleId = getModuleId();

        public SubmitPdu(Document document, String paramJsonArrStr) {
            this.doc = document;
            this.jsonArrStr = paramJsonArrStr;
        }

        @Override
        public void run() {
            StringWriter contentWriter = new StringWriter();
            String xmldata = "";
            // If writing fails, xmldata stays empty and is still sent as tsclientdata; the failure
            // is only logged.
            try {
                XMLWriter writer = new XMLWriter(contentWriter);
                writer.write(doc);
                writer.flush();
                writer.close();
                xmldata = contentWriter.toString();
                contentWriter.close();
            } catch (IOException e) {
                SOSLog.i(TAG, "doc write to string fail:" + doc + " cause: " + e.getCause(), SOSGlobalConfigEntity.logFlag);
            }
            RequestParams requestParams = new RequestParams();
            try {
                // The user id from the shared config is sent as deviceId, next to the XML and the
                // contact JSON, which is empty for tabs that are not location tabs.
                requestParams.put("deviceId", PersistentSharedConfig.getUserId(TsTabActivity.this));
                requestParams.put("tsclientdata", xmldata);
                requestParams.put("contactJsonArrayStr", jsonArrStr);

            } catch (Exception e) {
                SOSLog.i(TAG, "tsclientdata to json fail:" + xmldata + e.getCause(), SOSGlobalConfigEntity.logFlag);
            }
            UploadUtils uploadUtils = new UploadUtils(getApplicationContext());
            uploadUtils.setOnSavedListener(TsTabActivity.this);
            // This runs on the worker thread. The module id was taken when this task was created,
            // so it is the tab that was current when Submit was pressed.
            uploadUtils.syncUpload(Config.getUploadUrl(), moduleId, requestParams);
        }
    }

    /**
     * Measures the host with UNSPECIFIED specs so its views have measured sizes before the bar is
     * updated.
     */
    @Override
    public void onTabChanged(String tabId) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        m_tabHost.measure(w, h);
        int i = m_tabHost.getCurrentTab();
        HashMap<String, String> map = m_tabs.get(i);

        if ("33".equals(map.get("id")) || "34".equals(map.get("id")) || "44".equals(map.get("id"))
                || !"41".equals(map.get("id"))) {
            // 无操作
        }

        // A sub-module tab whose TsSubTabActivity has AllSys set gets no Submit button, even when
        // its type is cus_module.
        boolean allSubsys = false;
        if (map.get("hassubmod").equals("1")) {
            TsSubTabActivity subtab = ((TsSubTabActivity) m_tabHost.getCurrentView().getContext());
            if (subtab.AllSys) {
                allSubsys = true;
            }
        }
        // showSubmitBar rebinds BtnCommitListener because hideSubmitBar may have replaced the
        // click handler with a refresh or add action for a list screen.
        if (map.get("type").equals("cus_module") && !allSubsys) {
            showSubmitBar(map.get("text"), true);

        } else {
            // 隐藏提交按钮
            hideSubmitBar(map.get("text"));
        }
        // 重新设置tab样式
        resetTabShow();
    }

    /**
     * 显示新手向导弹出层
     * @param i 弹出层类型Id
     */
    private void ShowGuideDialog(int i) {
        boolean isShowGuide = false;
        String guideKey = "";
        switch (i) {
            case 1:
                guideKey = "guide01";
                break;
            case 2:
                guideKey = "guide02";
                break;
            case 3:
                guideKey = "guide03";
                break;
            case 4:
                guideKey = "guide04";
                break;
            case 5:
                guideKey = "guide05";
                break;
            case 6:
                guideKey = "guide06";
                break;
            case 7:
                guideKey = "guide07";
                break;
            case 25:
                guideKey = "guide25";
                break;
            default:
                break;
        }
        isShowGuide = !SharedPreferenceTools.getInstance(this).getBoolean(guideKey);
        boolean switchGuideBool=SharedPreferenceTools.getInstance(this).getBoolean("switchGuide");
        if (!isShowGuide && switchGuideBool) {
            return;
        }

        if (mGuideDialog == null) {
                mGuideDialog = new GuideDialog(this, new GuideDialog.GuideDialogListener() {
                    public void onClick(View v) {
                        disGuideDialog();
                    }
                }, i, m_tabwidget.getMeasuredHeight());
        }

        if (!mGuideDialog.isShowing()) {
            mGuideDialog.show();
            SharedPreferenceTools.getInstance(this).setBoolean(guideKey, true);
        }

    }

    /**
     * 关闭新手向导弹出层
     */
    private void disGuideDialog() {
        if (mGuideDialog != null && mGuideDialog.isShowing()) {
            mGuideDialog.cancel();
        }
        mGuideDialog = null;
    }

    /**
     * 显示提交按钮
     *
     * @param title       标题
     * @param changeTitle
     */
    public void showSubmitBar(String title, boolean changeTitle) {
        // Resets the label, visibility and enabled state, undoing whatever hideSubmitBar or an
        // earlier submit left on the button.
        m_commit.setVisibility(View.VISIBLE);
        m_commit.setText("提交");
        m_commit.setEnabled(true);
        if (changeTitle)
            m_title.setText(title);
        // 绑定提交事件
        m_commit.setOnClickListener(new BtnCommitListener());
    }

    /**
     * 隐藏提交按钮
     */
    public void hideSubmitBar(String title) {
        // A null current view, as when no tab exists yet, just hides the button. Three list
        // activities reuse it as an action button, and every other tab hides it.
        View view = m_tabHost.getCurrentView();
        if (view == null) {
            m_commit.setVisibility(View.GONE);
            m_commit.setEnabled(false);
            m_title.setText(title);
        } else if (m_tabHost.getCurrentView().getContext() instanceof OrderManagerActivity) {
            m_commit.setVisibility(View.VISIBLE);
            m_commit.setEnabled(true);
            m_commit.setText("刷新");
            m_title.setText("订单列表");
            m_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OrderManagerActivity) m_tabHost.getCurrentView().getContext()).getData();
                }
            });
            // 促销申请菜单
        } else if (m_tabHost.getCurrentView().getContext() instanceof PromotionsActivity) {
            m_title.setText("促销申请管理");
            // The add button appears only when ModuleParser finds module 51 inside module list 31.
            if (!hasModules("51", "31")) {
                m_commit.setVisibility(View.GONE);
            } else {
                m_commit.setVisibility(View.VISIBLE);
                m_commit.setEnabled(true);
                m_commit.setText("新增");
                m_commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((PromotionsActivity) m_tabHost.getCurrentView().getContext()).skipActivity();
                    }
                });
            }
            // 如果是促销执行,需要添加刷新按钮
        } else if (m_tabHost.getCurrentView().getContext() instanceof SalesExecutiveActivity) {
            m_commit.setVisibility(View.VISIBLE);
            m_commit.setEnabled(true);
            m_commit.setText("刷新");
            m_title.setText("促销执行列表");
            m_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SalesExecutiveActivity) m_tabHost.getCurrentView().getContext()).getData();
                }
            });
        } else {
            m_commit.setVisibility(View.GONE);
            m_commit.setEnabled(false);
            m_title.setText(title);
        }
    }

    /**
     * 这个模块的父模块中是否包含某个子模块
     *
     * @param id
     * @param ids
     * @return
     */
    private boolean hasModules(String id, String ids) {
        // getModuleById takes the list id first, so hasModules("51", "31") looks up module 51 in
        // list 31.
        org.dom4j.Element curTab = ModuleParser.getModuleById(ids, id);
        return curTab != null;
    }

    /**
     * 清空数据
     */
    public void clearUIDate() {
        // 清理当前选中的页签
        int tabindex = m_tabHost.getCurrentTab();
        // Uses the same tab-type dispatch as dissmissDialog: it clears the widgets of either the
        // nested sub-tab activity or the BizActivity.
        if (m_tabs.get(tabindex).get("hassubmod").equals("1")) {
            TsSubTabActivity act = (TsSubTabActivity) m_tabHost.getCurrentView().getContext();
            act.clearWidget();
        } else {
            BizActivity act = (BizActivity) m_tabHost.getCurrentView().getContext();
            act.clearWidget();
        }
    }

    /**
     * 获取上传上报请求数据的模块ID，该ID将传给服务端
     *
     * @return 模块ID
     */
    private String getModuleId() {
        String id;

        // Example: if the current tab has hassubmod 1 and its TsSubTabActivity shows inner tab 2,
        // the id comes from entry 2 of that activity's tab list; otherwise it is the outer entry's
        // id.
        int i = m_tabHost.getCurrentTab();
        HashMap<String, String> map = m_tabs.get(i);

        if (map.get("hassubmod").equals("1")) {
            i = ((TsSubTabActivity) m_tabHost.getCurrentView().getContext()).getM_tabHost().getCurrentTab();
            id = (String) ((HashMap) ((TsSubTabActivity) m_tabHost.getCurrentView().getContext()).getM_tabs().get(i)).get("id");
        } else {
            id = map.get("id");
        }
        HLog.i("testUpload", "to upload data of functionType: " + id);
        return id;
    }

    /**
     * Receives BROADCAST_UPDATE_TAB_UI and passes the update extra to mHandler as the message's
     * what.
     */
    public class UpdateBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            SOSLog.i("testreceiver", "UpdateBroadcast onreceive:" + (intent == null ? "" : intent.getAction()), true);
            // A missing extra defaults to 1, which shows the tab strip.
            int what = intent.getIntExtra("update", 1);
            mHandler.sendEmptyMessage(what);
        }

    }

    /**
     * Called by UploadUtils once a request is saved, with its records id, module id and request
     * JSON. It stores an operator record named after the module and then sends the submitted XML
     * to the IM group.
     */
    @Override
    public void onRequestSaved(int recordsId, String functionType, String requestData) {
        MyOperatorRecord vo = new MyOperatorRecord();

        // 获取新的模块id，转化成模块名称存入数据库
        // This runs on the upload thread, so the id is the one the request was saved under.
        String id = functionType;
        vo.setContent(ModulsContentManager.getModulsName(getApplicationContext(), id));
        vo.setCreatetime(String.valueOf(new Date().getTime()));
        vo.setStatus("-1");
        // The record stores the leaf module id of the request, while the IM message below uses
        // the module-list id m_modules_id.
        vo.setFunctionType(id);
        vo.setRecordsId(String.valueOf(recordsId));
        vo.setType("2");
        vo.setRequestData(requestData);
        operatorHandler.insertOperRecords(vo);

        IMMessageInfo messageInfo = new IMMessageInfo();
        messageInfo.setDataType("xml");
        messageInfo.setFunctionType(m_modules_id);
        try {
            // requestData must be JSON with a params object that holds tsclientdata. Photo URLs in
            // that XML string are rewritten by CardDetailView.transPhotoUrl, and the result is
            // wrapped as {"tsclientdata": ...}.
            JSONObject reqData = new JSONObject(requestData);
            Object tsclientdata = reqData.getJSONObject("params").get("tsclientdata");
            String tsclientdataStr = tsclientdata.toString();
            tsclientdataStr = CardDetailView.transPhotoUrl(getApplicationContext(), tsclientdataStr);

            JSONObject reqContent = new JSONObject();
            reqContent.put("tsclientdata", tsclientdataStr);

            messageInfo.setReqContent(reqContent.toString());
        } catch (JSONException e) {
            // A parse failure still sends the IM message, with empty request content.
            e.printStackTrace();
            messageInfo.setReqContent("");
        }

        operatorHandler.sendInfoToIMGroup(messageInfo);
    }
}
