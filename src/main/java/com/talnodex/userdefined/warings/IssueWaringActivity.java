/*
 * Composes a warning and sends it to receivers and carbon-copy recipients, in visit mode when the
 * "jumpType" extra is "1" and in location mode otherwise. initView wires the widgets and
 * hold-to-talk speech input, then a background thread loads the receiver and copy lists for the
 * range cached in SharedPreferenceTools ("visitRange" or "waringRange") and posts a message to
 * handler. On the main thread that message restores the last cached text and fills the receiver
 * and copy views. The range and copy-selection screens report back through onActivityResult, which
 * reloads the lists. commit validates the input, caches it, writes a warning row plus one reply
 * row per code, and then queues an upload.
 */
package com.talnodex.userdefined.warings;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.server.SummaryHandler;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.warings.db.VisitDataFromDB;
import com.talnodex.util.JsonParser;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.ShowGuideDialogUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the TextWatcher of the content field, and as the UploadUtils
 * listener whose onRequestSaved writes an operation record.
 */
public class IssueWaringActivity extends BaseActivity implements View.OnClickListener, TextWatcher, UploadUtils.OnRequestSavedListener {

    /**
     * The five codes below are the only what values handleMessage acts on; any other value only
     * dismisses the progress.
     */
    public static final int COMMIT_WORKDAILY_SUCCESS = 11111;
    public static final int COMMIT_WORKDAILY_FAILD = 11112;
    public static final int COMMIT_WORKDAILY_COMPLE = 11113;
    public static final int ISSUE_WARNNING = 11114;
    public static final int ISSUE_WARNING_LOCATION = 11115;
    private static final String TAG = "IssueWaringActivity";
    private static final String tableName = "ixnofen_issue_waring_tb";
    /**
     * Row id returned by insertDataByLocation for the main warning row; commit treats -1 as a
     * failed insert.
     */
    private long id;
    private int ret; // 函数调用返回值
    private LayoutInflater inflater;
    /**
     * Built once in showFloatViewOne, then attached to the window on each press of the speech
     * button and removed again on release or timeout.
     */
    private View volumeOverlay;
    private WindowManager mWindowManager;
    private ImageView tv_msc_volume;
    private WindowManager.LayoutParams wmParams;

    private EditText waring_content_et;
    private LinearLayout waring_ll_receiver, copy_ll_send;
    private CheckBox waring_require_cb;
    private TextView waring_receiver_tv, waring_rote_range, waring_tv_copy, issued_waring_receiver, issue_waring_copy_send;
    private RelativeLayout issue_waring_range_rl, issue_waring_sender_rl;
    private Button top_right_btn;
    private IssueWaringDataManager db;
    private ArrayList<WaringReceiverBean> senderDataFromDb;
    private ArrayList<WaringReceiverBean> receiverDataFromDb;
    /**
     * Copy list that is inserted and uploaded. setInitView and setInitViewForVisit make it the
     * same object as senderDataFromDb or carbonCopyVisit, so clear() on it empties that list too.
     */
    private ArrayList<WaringReceiverBean> formSender;
    private WaringDataByGrayRange dataByRange;
    private VisitDataFromDB visitDataFromDB;
    private ArrayList<WaringReceiverBean> receiverVisit;
    private ArrayList<WaringReceiverBean> carbonCopyVisit;

    // 语音听写对象
    private SpeechRecognizer mIat;
    private TextView btnXunfei;
    private Timer mTimer;
    private Intent intent;
    /**
     * jumpByType selects the mode. pointType defaults to "0" in location mode and visitPointType
     * defaults to "1" in visit mode, so both are non-empty once the matching init method has run.
     */
    private String jumpByType, pointType, visitPointType, grayInfoType;
    /**
     * Millisecond timestamp set by insertDataByLocation. It is the shared codeId of the local rows
     * and the "id" of the uploaded JSON, so prepareJson must run after the insert.
     */
    private String uuid;

    /**
     * Created in a field initializer on the main thread, so handleMessage runs on the main thread
     * even when the loader threads post to it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Runs before every case, so the "please wait" progress opened in initView closes on
            // the first message.
            dissmissProgress();
            switch (msg.what) {
                case COMMIT_WORKDAILY_COMPLE:
                    // Each outcome dialog finishes the activity when its button is pressed; the
                    // empty negative label is ignored by createAlertDialog.
                    createAlertDialog(getString(R.string.alert_dialog_tip), getString(R.string.alert_dialog_msg_offline),
                            getString(R.string.alert_dialog_btn_positive), "");
                    break;
                case COMMIT_WORKDAILY_SUCCESS:
                    createAlertDialog(getString(R.string.alert_dialog_tip), getString(R.string.issue_waring_success),
                            getString(R.string.alert_dialog_btn_positive), "");
                    break;
                case COMMIT_WORKDAILY_FAILD:
                    createAlertDialog(getString(R.string.alert_dialog_tip), getString(R.string.issue_waring_fail),
                            getString(R.string.alert_dialog_btn_positive), "");
                    break;
                case ISSUE_WARNNING:
                    // Cached receiver and copy text is set first and then replaced by
                    // setInitViewForVisit with names from the database. Only the cached range and
                    // content text remain on screen.
                    getLastDataToVist();
                    setInitViewForVisit();
                    break;
                case ISSUE_WARNING_LOCATION:
                    // Same order as the visit case: getLastData restores cached text, and
                    // setInitView then overwrites the receiver and copy labels with the freshly
                    // loaded lists.
                    getLastData();
                    setInitView();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        // Cancels the recognition timeout so its task cannot show a dialog after the activity is
        // gone. The recognizer is then cancelled, destroyed and nulled.
        dissDialog();
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
            mIat = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView() {


        if ("1".equals(jumpByType)) {
            new ShowGuideDialogUtils().ShowGuideDialog(this, "guide24", 24, 0);
        } else {
            new ShowGuideDialogUtils().ShowGuideDialog(this, "guide18", 18, 0);
        }
        // Stays visible until handler receives its first message, normally the one posted by the
        // background loader.
        createProgress("请稍候…", "正在处理数据…");

        waring_content_et = ((EditText) findViewById(R.id.waring_content_et));
        waring_receiver_tv = ((TextView) findViewById(R.id.waring_receiver_tv));
        waring_require_cb = (CheckBox) findViewById(R.id.waring_require_cb);
        waring_rote_range = ((TextView) findViewById(R.id.waring_rote_range));
        waring_tv_copy = ((TextView) findViewById(R.id.waring_tv_copy));
        issued_waring_receiver = ((TextView) findViewById(R.id.issued_waring_receiver));
        issue_waring_copy_send = ((TextView) findViewById(R.id.issue_waring_copy_send));
        issue_waring_range_rl = ((RelativeLayout) findViewById(R.id.issue_waring_range_rl));
        waring_ll_receiver = ((LinearLayout) findViewById(R.id.waring_ll_receiver));
        copy_ll_send = ((LinearLayout) findViewById(R.id.copy_ll_send));
        issue_waring_sender_rl = ((RelativeLayout) findViewById(R.id.issue_waring_sender_rl));
        waring_ll_receiver.setOnClickListener(this);
        copy_ll_send.setOnClickListener(this);
        issue_waring_sender_rl.setOnClickListener(this);
        waring_rote_range.setOnClickListener(this);
        top_right_btn = ((Button) findViewById(R.id.top_right_btn));
        top_right_btn.setClickable(true);
        TextView top_activity_name = ((TextView) findViewById(R.id.top_activity_name));
        ImageView top_left_Btn = (ImageView) findViewById(R.id.top_left_Btn);
        top_activity_name.setText("下发警告");
        top_left_Btn.setOnClickListener(this);

        top_right_btn.setText("发送");

        // Demo mode hides sending, and onClick also ignores the receiver and copy rows there.
        if (Config.isDemo()) {
            top_right_btn.setVisibility(View.GONE);
        }

        top_right_btn.setOnClickListener(this);
        waring_content_et.addTextChangedListener(this);
        waring_rote_range.setEnabled(true);
        issue_waring_range_rl.setOnClickListener(this);
        waring_receiver_tv.setOnClickListener(this);
        waring_tv_copy.setOnClickListener(this);
        btnXunfei = (TextView) findViewById(R.id.xunfei_btn);

        // 设置语音服务的应用appid
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
        // Press starts recognition and shows the volume overlay. Release or cancel removes the
        // overlay, opens the waiting dialog with its 20-second timeout, and stops listening so the
        // recognizer can deliver its result. Returning true consumes ACTION_DOWN, so ACTION_UP and
        // ACTION_CANCEL keep arriving here.
        btnXunfei.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startSpeechListening();
                    showFloatViewOne();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    try {
                        // Throws when the overlay is not attached, for example if addView failed
                        // or the timeout already removed it. The exception is caught and printed.
                        mWindowManager.removeView(volumeOverlay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    createDialog();
                    if (mIat != null) {
                        mIat.stopListening();
                    }
                }

                return true;
            }
        });

        // These must be set before either loader starts: the loaders and the result handlers read
        // formSender, jumpByType, db and dataByRange.
        formSender = new ArrayList<WaringReceiverBean>();
        intent = getIntent();
        jumpByType = intent.getStringExtra("jumpType");
        db = new IssueWaringDataManager(this);
        dataByRange = new WaringDataByGrayRange(this);

        if ("1".equals(jumpByType)) {
            initViewFromVisit();
        } else {
            initViewFromLocation();
        }

    }

    /**
     * Creates the recognizer lazily and reuses it on later presses, so the language, accent and
     * 120000 ms speech timeout are applied once. The return code lands in ret and is not checked.
     */
    private void startSpeechListening() {
        // 初始化识别无UI识别对象
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        if (mIat == null) {
            mIat = SpeechRecognizer.createRecognizer(this, new InitListener() {

                @Override
                public void onInit(int code) {

                }
            });

            // 设置参数：中文普通话
            mIat.setParameter("language", "zh_cn");

            mIat.setParameter("accent", "mandarin");

            mIat.setParameter("speech_timeout", "120000");
        }
        ret = mIat.startListening(new RecognizerListener() {
            @Override
            public void onBeginOfSpeech() {
                System.out.println("开始说话");
            }

            @Override
            public void onError(SpeechError error) {
                // Cancels the progress dialog and the 20-second timer before showing the same
                // error dialog the timeout uses.
                dissDialog();
                createErrorDialog();
            }

            @Override
            public void onEvent(int eventType, int firstArg, int secondArg, String data) {
            }

            @Override
            public void onVolumeChanged(int volume) {
                // 根据音量大小切换音量图标
                HLog.e("error", "当前正在说话，音量大小：" + volume);
                // Buckets the reported volume into four icons. For example, volume 15 fails the
                // first two tests and matches 10 < v <= 20, so msc_volume_3 is shown.
                // tv_msc_volume is assigned in showFloatViewOne, which the touch handler calls
                // right after starting recognition.
                if (volume <= 0) {
                    tv_msc_volume.setImageResource(R.drawable.msc_volume_1);
                } else if (volume > 0 && volume <= 10) {
                    tv_msc_volume.setImageResource(R.drawable.msc_volume_2);
                } else if (volume > 10 && volume <= 20) {
                    tv_msc_volume.setImageResource(R.drawable.msc_volume_3);
                } else if (volume > 20) {
                    tv_msc_volume.setImageResource(R.drawable.msc_volume_4);
                }

            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                // Every result is appended, not only the last one, and the cursor moves to the end
                // of the text. The dialog and timer are cleared on the first result whatever the
                // value of isLast.
                String text = JsonParser.parseIatResult(results.getResultString());
                waring_content_et.append(text);
                waring_content_et.setSelection(waring_content_et.getSelectionEnd());
                dissDialog();
                if (mIat != null) {
                    mIat.stopListening();
                }
            }

            @Override
            public void onEndOfSpeech() {

            }

        });
    }

    /**
     * Arms the timeout together with the dialog, so any path that dismisses the dialog through
     * dissDialog also cancels the timer.
     */
    private void createDialog() {
        AlertDialogWidget.getInstance(this).createProgressDialog(getString(R.string.workdaily_msc_loading), getString(R.string.common_please_later));
        timer();
    }

    /**
     * dissDialog cancels and nulls mTimer, and a cancelled java.util.Timer cannot schedule again.
     * This method therefore builds a new Timer whenever the field is null.
     */
    private void timer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        // This is a one-shot 20 second timeout for recognition. The task runs on the Timer's own
        // thread, not the main thread, so the dialog and overlay calls are posted to the main
        // thread and the timer thread returns.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dissDialog();
                        try {
                            mWindowManager.removeView(volumeOverlay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        createErrorDialog();
                    }
                });
            }
        }, 20 * 1000);
    }

    private void createErrorDialog() {
        // The button callback is empty, so unlike createAlertDialog this dialog leaves the
        // activity open and the user can type instead.
        AlertDialogWidget.getInstance(this).createAlertDialog("无法识别", "无法识别您的语音，建议手动输入", "确认", new AlertDialogWidget.PopupDialogClick() {

            @Override
            public void onDialogBottonButtonClick() {
            }
        });
    }

    /**
     * The layout params, window manager, inflater and overlay view are built once and cached.
     * Later calls only re-add the same overlay. The flags make the window non-touchable and
     * non-focusable, so the finger release still reaches the speech button underneath.
     */
    private void showFloatViewOne() {
        if (wmParams == null) {
            wmParams = new WindowManager.LayoutParams();

            wmParams.gravity = Gravity.CENTER;
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.format = 1;
            wmParams.x = 0;
            wmParams.y = 0;
            // 窗口的宽高
            wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }


        if (mWindowManager == null) {
            mWindowManager = getWindowManager();
        }

        if (inflater == null) {
            inflater = getLayoutInflater();
        }
        if (volumeOverlay == null) {
            volumeOverlay = inflater.inflate(R.layout.layout_msc, null);
            volumeOverlay.setBackgroundColor(0x4c000000);
            tv_msc_volume = (ImageView) volumeOverlay.findViewById(R.id.tv_msc_volume);

        }

        try {
            // Adding a view that is already attached throws; the exception is caught so the touch
            // handler keeps running.
            mWindowManager.addView(volumeOverlay, wmParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared teardown for onError, onResult, the timeout task and onDestroy: closes the progress
     * dialog and drops the timer so the next createDialog starts a fresh one.
     */
    private void dissDialog() {
        AlertDialogWidget.getInstance(this).dismissProgressDialog();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Visit mode. "visitRange" is seeded from the "average" extra only when the cache is empty, so
     * once a range is stored, later entries keep it. An empty point type becomes "1".
     */
    private void initViewFromVisit() {
        visitPointType = intent.getStringExtra("pointType");
        if (TextUtils.isEmpty(SharedPreferenceTools.getInstance(context).getCache("visitRange"))) {
            SharedPreferenceTools.getInstance(context).setCache("visitRange", intent.getStringExtra("average"));
        }
        if (TextUtils.isEmpty(visitPointType)) {
            visitPointType = "1";
        }
        visitDataFromDB = new VisitDataFromDB(this);
        new Thread() {
            public void run() {
                // Runs off the main thread. The list fields are assigned here and are read on the
                // main thread only after ISSUE_WARNNING arrives.
                receiverVisit = visitDataFromDB.getReceiverData(visitPointType, SharedPreferenceTools.getInstance(context).getCache("visitRange"));
                carbonCopyVisit = visitDataFromDB.getCarbonCopyMessage(visitPointType, SharedPreferenceTools.getInstance(context).getCache("visitRange"));
                handler.sendEmptyMessage(ISSUE_WARNNING);
            }
        }.start();
    }

    /**
     * Location mode. An empty point type becomes "0", which the table choice below maps to the
     * today table.
     */
    private void initViewFromLocation() {
        pointType = intent.getStringExtra("pointType");
        if (TextUtils.isEmpty(pointType)) {
            pointType = "0";
        }
        // The table is picked from the last character of pointType: "0" selects today, "1" selects
        // week, and anything else selects month. For example, "2" selects ixnofen_month_point_tb.
        if (pointType.endsWith("0")) {
            grayInfoType = "ixnofen_today_point_tb";
        } else if (pointType.endsWith("1")) {
            grayInfoType = "ixnofen_week_point_tb";
        } else {
            grayInfoType = "ixnofen_month_point_tb";
        }
        new Thread() {
            public void run() {
                // Only on first use, when no range is cached: reads the industry average rate for
                // the chosen table through SummaryHandler, stores it as "waringRange", and sets
                // "waringCb" to true. This runs on the background thread, together with the list
                // load.
                if (TextUtils.isEmpty(SharedPreferenceTools.getInstance(context).getCache("waringRange"))) {
                    SummaryHandler summaryHandler = new SummaryHandler(IssueWaringActivity.this, handler);
                    String industryAvgRage = summaryHandler.getGrayPointSortInfo(grayInfoType).getIndustryAvgRate();
                    SharedPreferenceTools.getInstance(context).setCache("waringRange", industryAvgRage);
                    SharedPreferenceTools.getInstance(context).setBoolean("waringCb", true);
                }

                HLog.i(TAG, "waring_rote_range.getText().toString():" + waring_rote_range.getText().toString());
                senderDataFromDb = dataByRange.getSenderData(pointType, SharedPreferenceTools.getInstance(context).getCache("waringRange"));
                handler.sendEmptyMessage(ISSUE_WARNING_LOCATION);
            }

            ;
        }.start();
    }

    @Override
    public int getLayout() {
        return R.layout.issued_waring_activity;
    }

    /**
     * Request code 2001 returns from the range screen and 2002 from the copy selection. The
     * receiver screen is started without a result because receivers always come from the database.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_right_btn:
                commit();
                break;
            case R.id.top_left_Btn:
                backAlert();
                break;
            case R.id.issue_waring_range_rl:
            case R.id.waring_rote_range:
                // Visit mode passes jumpType as the string "1" so the range screen knows which
                // range it edits.
                if ("1".equals(jumpByType)) {
                    Intent intent = new Intent(this, WaringRangeActivity.class);
                    intent.putExtra("jumpType", "1");
                    startActivityForResult(intent, 2001);
                } else {
                    Intent intent = new Intent(this, WaringRangeActivity.class);
                    startActivityForResult(intent, 2001);
                }
                break;
            case R.id.waring_ll_receiver:
            case R.id.waring_receiver_tv:
                if (!Config.isDemo()) {
                    setWaringReceiverIntent();
                }
                break;
            case R.id.copy_ll_send:
            case R.id.issue_waring_sender_rl:
            case R.id.waring_tv_copy:
                if (!Config.isDemo()) {
                    setWaringCopySenderIntent();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends the current receiver codes plus the point type and range to ReceiveActivity with
     * jumpType 1. greyRate is a Double in visit mode and an Integer in location mode, so
     * "waringRange" must hold an integer string: "30" works, while "30.5" throws
     * NumberFormatException. Empty values become 0.
     */
    private void setWaringReceiverIntent() {
        Intent intentReceive = new Intent(this, ReceiveActivity.class);
        // 下发警告 跳转并携带数据
        intentReceive.putExtra("CODES", getAllReceiverCodes());
        intentReceive.putExtra("jumpType", 1);
        if ("1".equals(jumpByType)) {
            intentReceive.putExtra("greyTime", Integer.parseInt(TextUtils.isEmpty(visitPointType) ? "0" : visitPointType));
            intentReceive.putExtra("greyRate", Double.parseDouble(TextUtils.isEmpty(SharedPreferenceTools.getInstance(context).getCache("visitRange"))
                    ? "0" : SharedPreferenceTools.getInstance(context).getCache("visitRange")));
        } else {
            intentReceive.putExtra("greyTime", Integer.parseInt(TextUtils.isEmpty(pointType) ? "0" : pointType));
            intentReceive.putExtra("greyRate", Integer.parseInt(TextUtils.isEmpty(SharedPreferenceTools.getInstance(context).getCache("waringRange"))
                    ? "0" : SharedPreferenceTools.getInstance(context).getCache("waringRange")));
        }
        startActivity(intentReceive);
    }

    /**
     * Sends the copy codes as "CODES" and the receiver codes as "CODE" with jumpType 2, and waits
     * for the result under 2002. greyTime is parsed without an empty check, which relies on the
     * init methods having given the point types their defaults.
     */
    private void setWaringCopySenderIntent() {
        // 抄送 跳转并携带数据
        Intent intentSender = new Intent(this, ReceiveActivity.class);
        intentSender.putExtra("jumpType", 2);
        intentSender.putExtra("CODES", getAllSenderCodes());
        intentSender.putExtra("CODE", getAllReceiverCodes());
        if ("1".equals(jumpByType)) {
            intentSender.putExtra("greyTime", Integer.parseInt(visitPointType));
            intentSender.putExtra("greyRate", Double.parseDouble(TextUtils.isEmpty(SharedPreferenceTools.getInstance(context).getCache("visitRange"))
                    ? "0" : SharedPreferenceTools.getInstance(context).getCache("visitRange")));
        } else {
            intentSender.putExtra("greyTime", Integer.parseInt(pointType));
            intentSender.putExtra("greyRate", Integer.parseInt(TextUtils.isEmpty(SharedPreferenceTools.getInstance(context).getCache("waringRange"))
                    ? "0" : SharedPreferenceTools.getInstance(context).getCache("waringRange")));
        }
        startActivityForResult(intentSender, 2002);
    }

    /**
     * Reloads the database copy list on every call, then returns the user's chosen codes when
     * formSender is non-empty and the database codes otherwise. For example, after choosing two
     * copy recipients it returns those two codes.
     */
    private ArrayList<String> getAllSenderCodes() {
        ArrayList<String> arrayListCodes = new ArrayList<String>();
        if ("1".equals(jumpByType)) {
            carbonCopyVisit = visitDataFromDB.getCarbonCopyMessage(visitPointType, SharedPreferenceTools.getInstance(context).getCache("visitRange"));
            for (WaringReceiverBean beanCodes : formSender.size() == 0 ? carbonCopyVisit : formSender) {
                arrayListCodes.add(beanCodes.getReceiveCode());
            }
        } else {
            senderDataFromDb = dataByRange.getSenderData(pointType, SharedPreferenceTools.getInstance(context).getCache("waringRange"));
            for (WaringReceiverBean beanCodes : formSender.size() == 0 ? senderDataFromDb : formSender) {
                arrayListCodes.add(beanCodes.getReceiveCode());
            }
        }
        return arrayListCodes;
    }

    /**
     * Always reloads the receivers from the database for the cached range, and caches the list in
     * receiverVisit or receiverDataFromDb for commit to check.
     */
    private ArrayList<String> getAllReceiverCodes() {
        ArrayList<String> arrayListCodes = new ArrayList<String>();
        if ("1".equals(jumpByType)) {
            receiverVisit = visitDataFromDB.getReceiverData(visitPointType, SharedPreferenceTools.getInstance(context).getCache("visitRange"));
            for (WaringReceiverBean beanCodes : receiverVisit) {
                HLog.i(TAG, "接收人code:" + beanCodes.getReceiveCode());
                arrayListCodes.add(beanCodes.getReceiveCode());
            }
        } else {
            String resultRange = SharedPreferenceTools.getInstance(context).getCache("waringRange");
            receiverDataFromDb = dataByRange.getReceiverData(pointType, resultRange);
            for (WaringReceiverBean beanCodes : receiverDataFromDb) {
                arrayListCodes.add(beanCodes.getReceiveCode());
            }
        }
        return arrayListCodes;
    }

    /**
     * Rejects empty content, content equal to the workdaily_content string, and an empty receiver
     * list. It then disables the send button, caches the current text, reloads the lists, and
     * inserts. SUCCESS is posted as soon as the upload is queued, not when the server answers.
     */
    private void commit() {
        if (waring_content_et.getText().toString().equals("") || waring_content_et.getText().toString().equals(getString(R.string.workdaily_content))) {
            Toast.makeText(context, "请输入警告内容", Toast.LENGTH_SHORT).show();
        } else {
            if ("1".equals(jumpByType)) {
                if (receiverVisit == null || receiverVisit.size() == 0) {
                    Toast.makeText(context, "接收人不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (receiverDataFromDb == null || receiverDataFromDb.size() == 0) {
                    Toast.makeText(context, "接收人不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            top_right_btn.setClickable(false);
            AlertDialogWidget.getInstance(this).createProgressDialog("请稍候", "正在上传下发警告…");
            if ("1".equals(jumpByType)) {
                setLastDataToVisit();
                carbonCopyVisit = visitDataFromDB.getCarbonCopyMessage(visitPointType, SharedPreferenceTools.getInstance(context).getCache("visitRange"));
                receiverVisit = visitDataFromDB.getReceiverData(visitPointType, SharedPreferenceTools.getInstance(context).getCache("visitRange"));
                // Both modes call insertDataByLocation, which itself branches on jumpByType.
                id = insertDataByLocation();
            } else {
                setLastData();
                senderDataFromDb = dataByRange.getSenderData(pointType, SharedPreferenceTools.getInstance(context).getCache("waringRange"));
                String resultRange = SharedPreferenceTools.getInstance(context).getCache("waringRange");
                receiverDataFromDb = dataByRange.getReceiverData(pointType, resultRange);
                id = insertDataByLocation();
            }
            if (id == -1) {
                handler.sendEmptyMessage(COMMIT_WORKDAILY_FAILD);
            } else {
                // Built only after the insert, because prepareJsons reads the uuid that
                // insertDataByLocation just set.
                RequestParams requestParams = new RequestParams("downlinkReqStr", prepareJson().toString());
                UploadUtils uploadUtils = new UploadUtils(context);
                uploadUtils.asyncUpload(Config.getDownlinkUrl(), "issued", requestParams);
                handler.sendEmptyMessage(COMMIT_WORKDAILY_SUCCESS);
            }
        }
    }

    /**
     * Ignores function and requestData's content; it only picks the record title by mode and
     * forwards the saved id and request.
     */
    @Override
    public void onRequestSaved(int recordsId, String function, String requestData) {
        if ("1".equals(jumpByType)) {
            dealOperatorRecord("下发拜访警告", recordsId, requestData);
        } else {
            dealOperatorRecord("下发定位警告", recordsId, requestData);
        }

    }

    /**
     * Writes an operation record with status "-1", type "2", function "issued", and the current
     * time in milliseconds as the creation time.
     */
    private void dealOperatorRecord(String content, long recordsId, String requestData) {
        MyOperatorRecord vo = new MyOperatorRecord();
        vo.setContent(content);
        vo.setCreatetime(String.valueOf(new Date().getTime()));
        vo.setStatus("-1");
        vo.setRecordsId(String.valueOf(recordsId));
        vo.setType("2");//单据
        vo.setRequestData(requestData);
        vo.setFunctionType("issued");
        operatorHandler.insertOperRecords(vo);
    }

    /**
     * Inserts one main row and then one reply row per code. Receivers get isReceiver "0", copies
     * get "1", and every row shares codeId uuid. The returned id is the main row's id only.
     */
    private long insertDataByLocation() {
        ContentValues cv = new ContentValues();
        cv.put("deviceId", PersistentSharedConfig.getUserId(context));
        cv.put("content", waring_content_et.getText().toString());
        cv.put("renderTime", String.valueOf(System.currentTimeMillis()));
        // The checkbox maps to "1" when checked and "0" otherwise; prepareJsons sends the same
        // choice as an int.
        cv.put("responseType", waring_require_cb.isChecked() ? "1" : "0");
        cv.put("noticeType", "2");
        if ("1".equals(jumpByType)) {
            cv.put("titleType", "拜访警告");
            // An empty point type is stored as "1" in both modes; in location mode
            // initViewFromLocation has already defaulted it to "0", so that branch does not
            // trigger there.
            cv.put("pointType", TextUtils.isEmpty(visitPointType) ? "1" : visitPointType);
            cv.put("rateRange", SharedPreferenceTools.getInstance(context).getCache("visitRange"));
        } else {
            cv.put("titleType", "定位警告");
            cv.put("pointType", TextUtils.isEmpty(pointType) ? "1" : pointType);
            cv.put("rateRange", SharedPreferenceTools.getInstance(context).getCache("waringRange"));
        }
        // Two commits within the same millisecond would get the same codeId.
        uuid = String.valueOf(new Date().getTime());
        cv.put("codeId", uuid);
        long id = db.insertData(cv);
        if ("1".equals(jumpByType)) {
            for (WaringReceiverBean receiverBeans : receiverVisit) {
                ContentValues cvToReplyCodes = new ContentValues();
                cvToReplyCodes.put("code", receiverBeans.getReceiveCode());
                cvToReplyCodes.put("codeId", uuid);
                cvToReplyCodes.put("noticeType", "2");
                cvToReplyCodes.put("isReceiver", "0");
                db.insertDataToReplyTb(cvToReplyCodes);
            }
            // Same fallback as getAllSenderCodes: the chosen copies if any, otherwise the database
            // copy list.
            for (WaringReceiverBean senders : (formSender.size() == 0 ? carbonCopyVisit : formSender)) {
                ContentValues cvToReplyCodes = new ContentValues();
                cvToReplyCodes.put("code", senders.getReceiveCode());
                cvToReplyCodes.put("codeId", uuid);
                cvToReplyCodes.put("noticeType", "2");
                cvToReplyCodes.put("isReceiver", "1");
                db.insertDataToReplyTb(cvToReplyCodes);
            }
        } else {
            for (WaringReceiverBean receiverBeans : receiverDataFromDb) {
                ContentValues cvToReplyCodes = new ContentValues();
                cvToReplyCodes.put("code", receiverBeans.getReceiveCode());
                cvToReplyCodes.put("codeId", uuid);
                cvToReplyCodes.put("noticeType", "2");
                cvToReplyCodes.put("isReceiver", "0");
                db.insertDataToReplyTb(cvToReplyCodes);
            }
            for (WaringReceiverBean senders : (formSender.size() == 0 ? senderDataFromDb : formSender)) {
                ContentValues cvToReplyCodes = new ContentValues();
                cvToReplyCodes.put("code", senders.getReceiveCode());
                cvToReplyCodes.put("codeId", uuid);
                cvToReplyCodes.put("noticeType", "2");
                cvToReplyCodes.put("isReceiver", "1");
                db.insertDataToReplyTb(cvToReplyCodes);
            }
        }
        return id;
    }

    /**
     * Passes formSender as the copy list with no database fallback, so the uploaded data lists
     * exactly the codes formSender holds.
     */
    private JSONObject prepareJson() {
        return "1".equals(jumpByType) ? prepareJsons(receiverVisit, formSender) : prepareJsons(receiverDataFromDb, formSender);
    }

    /**
     * The parameter names shadow the fields of the same name. grayRange is parsed as a double in
     * visit mode and an int in location mode; NumberFormatException is not a JSONException, so it
     * is not caught here. warningType is 1 for visit and 0 for location.
     */
    private JSONObject prepareJsons(ArrayList<WaringReceiverBean> receiverDataFromDb, ArrayList<WaringReceiverBean> senderDataFromDb) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "warningSender");
            jsonObject.put("noticeType", 1);
            jsonObject.put("responseType", waring_require_cb.isChecked() ? 1 : 0);
            jsonObject.put("id", uuid);
            jsonObject.put("deviceId", PersistentSharedConfig.getUserId(context));
            jsonObject.put("content", waring_content_et.getText().toString());
            if ("1".equals(jumpByType)) {
                jsonObject.put("grayRange", Double.parseDouble(SharedPreferenceTools.getInstance(context).getCache("visitRange")));
                jsonObject.put("pointType", TextUtils.isEmpty(visitPointType) ? 1 : Integer.parseInt(visitPointType));
                jsonObject.put("warningType", 1);
            } else {
                jsonObject.put("grayRange", Integer.parseInt(SharedPreferenceTools.getInstance(context).getCache("waringRange")));
                jsonObject.put("pointType", TextUtils.isEmpty(pointType) ? 1 : Integer.parseInt(pointType));
                jsonObject.put("warningType", 0);
            }

            jsonObject.put("data", prepareReceiverData(receiverDataFromDb, senderDataFromDb));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HLog.i(TAG, "上传Json: " + jsonObject.toString());
        return jsonObject;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Warns once the text reaches 500 characters and on every later edit; the text itself is left
     * untouched.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && s.toString().length() > 499) {
            Toast.makeText(this, "内容长度不能超过500", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 2001 reloads everything from the cached range and does not read data's extras. 2002 rebuilds
     * formSender from the returned "CODES" list, which must be present, and looks up each name
     * through dataByRange in both modes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2001 && data != null) {
            setDataByGetResultRange(data);
        }
        if (requestCode == 2002 && data != null) {
            // Clearing first means a result replaces the previous choice rather than adding to it.
            formSender.clear();
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("CODES");
            for (int i = 0; i < stringArrayListExtra.size(); i++) {
                WaringReceiverBean bean = new WaringReceiverBean();
                bean.setReceiveCode(stringArrayListExtra.get(i));
                bean.setReceiveName(dataByRange.getName((stringArrayListExtra.get(i))));
                formSender.add(bean);
            }
            setInitViewForResult(formSender);
        }
    }

    ;

    /**
     * Joins names with a trailing space. For example, beans named A and B give "A B " and the
     * label 抄送(2).
     */
    private void setInitViewForResult(ArrayList<WaringReceiverBean> formSender) {
        String senderNames = "";
        for (WaringReceiverBean receiveBean : formSender) {
            senderNames += receiveBean.getReceiveName() + " ";
        }
        issue_waring_copy_send.setText("抄送(" + formSender.size() + ")");
        waring_tv_copy.setText(senderNames);
    }

    /**
     * Drops any chosen copies, so after a range change the copy list reverts to the database list
     * for the new range.
     */
    private void setDataByGetResultRange(Intent data) {
        formSender.clear();
        if ("1".equals(jumpByType)) {
            String average = SharedPreferenceTools.getInstance(context).getCache("visitRange");
            waring_rote_range.setText("拜访总数小于 " + average);
            setInitViewForVisit();
        } else {
            String average = SharedPreferenceTools.getInstance(context).getCache("waringRange");
            waring_rote_range.setText("灰点率大于" + average + "%");
            setInitView();
        }

    }

    /**
     * Reloads receivers and copies for the cached "waringRange" and shows both counts and names.
     * formSender becomes the database copy list itself, so a later clear() empties
     * senderDataFromDb too.
     */
    private void setInitView() {
        String resultRange = SharedPreferenceTools.getInstance(context).getCache("waringRange");
        receiverDataFromDb = dataByRange.getReceiverData(pointType, resultRange);
        String receiveNames = "";
        for (WaringReceiverBean receiveBean : receiverDataFromDb) {
            receiveNames += receiveBean.getReceiveName() + " ";
        }

        senderDataFromDb = dataByRange.getSenderData(pointType, resultRange);
        formSender = senderDataFromDb;
        String senderNames = "";
        for (WaringReceiverBean receiveBean : senderDataFromDb) {
            senderNames += receiveBean.getReceiveName() + " ";
        }

        issued_waring_receiver.setText("接收人(" + receiverDataFromDb.size() + ")");
        issue_waring_copy_send.setText("抄送(" + senderDataFromDb.size() + ")");
        waring_receiver_tv.setText(receiveNames);
        waring_tv_copy.setText(senderNames);
    }

    /**
     * Receivers come first with isReceiver 0, then copies with isReceiver 1. Two receivers and one
     * copy give three entries, the copy last. A JSONException skips only that entry.
     */
    private JSONArray prepareReceiverData(ArrayList<WaringReceiverBean> receiverDataFromDb, ArrayList<WaringReceiverBean> senderDataFromDb) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < receiverDataFromDb.size(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("code", receiverDataFromDb.get(i).getReceiveCode());
                jsonObject.put("isReceiver", 0);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        for (int i = 0; i < senderDataFromDb.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", senderDataFromDb.get(i).getReceiveCode());
                jsonObject.put("isReceiver", 1);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    /**
     * The fields receiverVisit and carbonCopyVisit take the lists of the current range, so commit
     * checks the receivers the screen shows. formSender becomes the same copy list.
     */
    private void setInitViewForVisit() {
        receiverVisit = visitDataFromDB.getReceiverData(visitPointType, SharedPreferenceTools.getInstance(context).getCache("visitRange"));
        carbonCopyVisit = visitDataFromDB.getCarbonCopyMessage(visitPointType, SharedPreferenceTools.getInstance(context).getCache("visitRange"));
        formSender = carbonCopyVisit;
        String receiveNames = "";
        for (WaringReceiverBean receiveBean : receiverVisit) {
            receiveNames += receiveBean.getReceiveName() + " ";
        }

        String senderNames = "";
        for (WaringReceiverBean receiveBean : carbonCopyVisit) {
            senderNames += receiveBean.getReceiveName() + " ";
        }

        issued_waring_receiver.setText("接收人(" + receiverVisit.size() + ")");
        issue_waring_copy_send.setText("抄送(" + carbonCopyVisit.size() + ")");
        waring_receiver_tv.setText(receiveNames);
        waring_tv_copy.setText(senderNames);

    }

    /**
     * Restores the visit range label, the cached receiver and copy text, and the content. An empty
     * cached content falls back to the default visit warning text.
     */
    private void getLastDataToVist() {
        String dataRange = SharedPreferenceTools.getInstance(context).getCache("visitRange");
        waring_rote_range.setText("拜访总数小于 " + dataRange);

        String dataReceiver = SharedPreferenceTools.getInstance(context).getCache("visitReceiver");
        waring_receiver_tv.setText(dataReceiver);

        String dataCopy = SharedPreferenceTools.getInstance(context).getCache("visitCopy");
        waring_tv_copy.setText(dataCopy);

        String dataContent = SharedPreferenceTools.getInstance(context).getCache("visitContent");
        waring_content_et.setText("".equals(dataContent) ? getString(R.string.app_issue_waring_content_visit) : dataContent);
    }

    /**
     * Called from commit before the insert so the next visit-mode session can restore what was
     * sent.
     */
    private void setLastDataToVisit() {
        SharedPreferenceTools.getInstance(context).setCache("visitReceiver", waring_receiver_tv.getText().toString());
        SharedPreferenceTools.getInstance(context).setCache("waringCopy", waring_tv_copy.getText().toString());
        SharedPreferenceTools.getInstance(context).setCache("visitContent", waring_content_et.getText().toString());
        SharedPreferenceTools.getInstance(context).setBoolean("visitCb", waring_require_cb.isChecked());
    }

    /**
     * Location counterpart of getLastDataToVist. The range is shown as a percentage, and an empty
     * cached content falls back to the default location warning text.
     */
    private void getLastData() {
        String dataRange = SharedPreferenceTools.getInstance(context).getCache("waringRange");
        waring_rote_range.setText("灰点率大于" + dataRange + "%");

        String dataReceiver = SharedPreferenceTools.getInstance(context).getCache("waringReceiver");
        waring_receiver_tv.setText(dataReceiver);

        String dataCopy = SharedPreferenceTools.getInstance(context).getCache("waringCopy");
        waring_tv_copy.setText(dataCopy);

        String dataContent = SharedPreferenceTools.getInstance(context).getCache("waringContent");
        waring_content_et.setText("".equals(dataContent) ? getString(R.string.app_issue_waring_content_location) : dataContent);
    }

    /**
     * Called from commit before the insert; it caches the text fields and the checkbox state under
     * the "waring" keys.
     */
    private void setLastData() {
        SharedPreferenceTools.getInstance(context).setCache("waringReceiver", waring_receiver_tv.getText().toString());
        SharedPreferenceTools.getInstance(context).setCache("waringCopy", waring_tv_copy.getText().toString());
        SharedPreferenceTools.getInstance(context).setCache("waringContent", waring_content_et.getText().toString());
        SharedPreferenceTools.getInstance(context).setBoolean("waringCb", waring_require_cb.isChecked());
    }

    /**
     * Back shows backAlert. Every key returns false, and super is never called.
     */
    @SuppressLint("NewApi")
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAlert();
        }

        return false;
    }

    /**
     * negative is accepted but unused. Pressing the single button finishes the activity, which
     * ends every commit outcome.
     */
    public void createAlertDialog(String mtitle, String message, String positive, String negative) {
        AlertDialogWidget.getInstance(this).createAlertDialog(mtitle, message, positive, new AlertDialogWidget.PopupDialogClick() {

            @Override
            public void onDialogBottonButtonClick() {
                finish();
            }
        });
    }

}
