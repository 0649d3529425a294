/*
 * Shows one received location or visit warning, passed in as the intent extra "locationReplyItem",
 * and lets the user reply by typing or by holding a button for voice dictation. initView fills the
 * screen, sets the warning's local unReadFlag to "1" and reports READED status to the push
 * service. commit() saves the reply to the local tables, starts an asynchronous upload and posts a
 * message to the handler, whose dialog closes the screen when its button is pressed. Once the
 * upload request is saved, onRequestSaved writes an operator record for it. The voice path shares
 * the recognizer, the volume popup and a timeout Timer across touch handling, recognizer callbacks
 * and lifecycle methods.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.config.GlobalConstant;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.pushreceiver.MyNotification;
import com.talnodex.userdefined.warings.bean.ReceiverBean;
import com.talnodex.userdefined.warings.db.VisitDataFromDB;
import com.talnodex.util.DateTool;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.JsonParser;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.ixnofen.push.api.PushApi;
import com.ixnofen.push.api.Type;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 定位预警回复
 */
public class WaringLocationReplyActivity extends BaseActivity implements View.OnClickListener, TextWatcher, UploadUtils.OnRequestSavedListener {
    private static final String TAG = "WaringLocationReplyActivity";
    /**
     * Set from the intent in initView and read by almost every other method, so clicks, commit and
     * callbacks all rely on initView having run first.
     */
    private ReceiverBean bean;
    private WaringReplyContentManager replyContentManager;
    /**
     * The visibility of top_right_btn also serves as the reply state: when it is GONE (no reply
     * allowed, or already answered) back finishes at once, otherwise backAlert is used.
     */
    private TextView top_right_btn, btnXunfei;
    /**
     * Row id returned by replyContentManager.insert in commit; -1 selects the failure message
     * instead of starting the upload.
     */
    private long updateDaily;
    /**
     * what codes for the handler; each one it handles first closes the progress dialog and then
     * shows a tip dialog.
     */
    public static final int COMMIT_WORKDAILY_SUCCESS = 11111;
    public static final int COMMIT_WORKDAILY_FAILD = 11112;
    public static final int COMMIT_WORKDAILY_COMPLE = 11113;
    public static final int COMMIT_WORKDAILY_HANVED = 11114;
    private EditText waring_content_et;
    /**
     * Popup holding the volume image; it is shown while the dictation button is held and dismissed
     * by mscStop.
     */
    private PopupWindow mPopupWindow;
    /**
     * Timeout timer for transcription, created lazily in timerCancel and cancelled and cleared in
     * dissDialog.
     */
    private Timer mTimer;
    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        //textview 显示的内容
        TextView waring_location_reply_content_tv = (TextView) findViewById(R.id.waring_location_reply_content_tv);
        TextView waring_location_reply_name_tv = (TextView) findViewById(R.id.waring_location_reply_name_tv);
        TextView waring_location_reply_date_tv = (TextView) findViewById(R.id.waring_location_reply_date_tv);
        waring_content_et = (EditText) findViewById(R.id.waring_content_et); //需要发送到后台的内容
        LinearLayout waring_location_reply_receiver = (LinearLayout) findViewById(R.id.waring_location_reply_receiver);
        TextView waring_location_reply_count_receiver = (TextView) findViewById(R.id.waring_location_reply_count_receiver); //接收者的数量
        LinearLayout waring_location_reply_ll = (LinearLayout) findViewById(R.id.waring_location_reply_ll);
        //头 标题布局
        TextView top_left_Btn = (TextView) findViewById(R.id.top_left_text);
        //左边标题显示为警告
        top_left_Btn.setText("警告");
        top_left_Btn.setOnClickListener(this);
        TextView top_activity_name = (TextView) findViewById(R.id.top_activity_name);
        top_right_btn = (TextView) findViewById(R.id.top_right_text);
        //右边标题显示为完成
        top_right_btn.setText("完成");
        top_right_btn.setEnabled(true);
        HLog.i(TAG, "初始化控件....");
        btnXunfei = (TextView) findViewById(R.id.xunfei_btn);
        waring_location_reply_content_tv.requestFocus();
        // The speech utility is registered with the app id here, before mscStart creates a
        // SpeechRecognizer.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
        // Pressing starts dictation and shows the popup. Releasing opens the transcription
        // progress dialog only if the recognizer is still listening, then stops listening.
        // Returning false leaves the event unconsumed.
        btnXunfei.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //ActionDown按住按钮 听写一句话 放开停止听写
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mscStart();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    System.out.println(mIat.isListening());
                    // If listening already ended through onEndOfSpeech or onResult, those
                    // callbacks have handled the dialog, so no second progress dialog opens here.
                    if (mIat != null && mIat.isListening()) {
                        createDialog();
                    }
                    mscStop();
                }
                return false;
            }
        });
        // Replaces the earlier "完成" label, so the right button reads "发送" and triggers commit.
        top_right_btn.setText("发送");
        top_left_Btn.setOnClickListener(this);
        top_right_btn.setOnClickListener(this);
        HLog.i(TAG, "初始化控件....2");
        //得到本地的 数据表中的该条信息
        ReplyContentByLeaderFromDB db = new ReplyContentByLeaderFromDB(this);
        Intent intent = getIntent();
        bean = (ReceiverBean) intent.getSerializableExtra("locationReplyItem");
        //头部显示警告类型
        top_activity_name.setText(bean.getTitleType());
        // A responseType of "0" or empty means replies are not allowed, so the send button and the
        // input bar are hidden. Any other value, such as "1", shows them.
        if ("0".equals(bean.getResponseType()) || TextUtils.isEmpty(bean.getResponseType())) {
            top_right_btn.setVisibility(View.GONE);
            waring_location_reply_ll.setVisibility(View.GONE); //可回复状态栏(语音输入)
        } else {
            top_right_btn.setVisibility(View.VISIBLE);
            waring_location_reply_ll.setVisibility(View.VISIBLE);
        }
        //预警内容
        waring_location_reply_content_tv.setText(bean.getContent());
        //发送人姓名
        waring_location_reply_name_tv.setText(bean.getSenderName());
        //发送时间
        if (!TextUtils.isEmpty(bean.getRenderTime()) && DeviceTools.isNum(bean.getRenderTime())) {
            // A renderTime that DeviceTools.isNum accepts is reformatted as "MM-dd HH:mm". Any
            // other non-empty or empty value is shown unchanged.
            waring_location_reply_date_tv.setText(DeviceTools.format(bean.getRenderTime(),
                    "MM-dd HH:mm"));
        } else {
            waring_location_reply_date_tv.setText(bean.getRenderTime());
        }
        // The receiver row appears only for carbon-copy persons. Leaders get a clickable row
        // showing the count, e.g. "接收人(3)". Others see a disabled row without the count.
        if (db.isConbarCopyPerson(bean.getCodeId())) {
            waring_location_reply_receiver.setEnabled(true); //可以点击
            //跳转到接收人列表界面
            waring_location_reply_receiver.setOnClickListener(WaringLocationReplyActivity.this);
            //让接收人(x)中的X表示 接收多少人
            waring_location_reply_count_receiver.setText("接收人(" + getAllReceiveSize() + ")");
            if (!db.getIsLeader()) {
                //让接受list不能点击
                waring_location_reply_receiver.setEnabled(false); //不能点击
                waring_location_reply_count_receiver.setText("接收人");
            }
        } else {
            waring_location_reply_receiver.setVisibility(View.GONE);
        }
        HLog.i(TAG, "初始化控件....3");
        replyContentManager = new WaringReplyContentManager(WaringLocationReplyActivity.this);
        //判断是否已经有回复content
        if (TextUtils.isEmpty(bean.getReplyContent())) {
            waring_content_et.setVisibility(View.VISIBLE); //可输入内容
            //调用监听text变化的方法
            waring_content_et.addTextChangedListener(this);
        } else {
            // An existing reply is shown read-only and the send button is hidden, which also makes
            // back finish without a prompt.
            top_right_btn.setVisibility(View.GONE);
            waring_content_et.setEnabled(false);
            waring_content_et.setText(bean.getReplyContent());
        }
        // Writes unReadFlag "1" to this warning's row by codeId and refreshes the warning
        // notification view.
        ContentValues contentValues = new ContentValues();
        contentValues.put("unReadFlag", "1");
        replyContentManager.updateUnReadIssue(contentValues, bean.getCodeId());
        MyNotification.updateWaringView(this, false, GlobalConstant.NOTICETYPE);
        //已阅读的状态回传
        PushApi.sendMessageStatus(this, "warning", bean.getOnlyCode(), Type.TypeMsgStatus.READED);
        PushApi.sendMessageStatus(this, "warning", bean.getOnlyCode(), Type.TypeMsgStatus.READED);

        // The popup is inflated once per activity. tv_msc_volume from its layout is updated by
        // onVolumeChanged. The wrap-content sizes are needed because PopupWindow(View) starts with
        // zero width and height.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vPopWindow = inflater.inflate(R.layout.layout_msc, null, false);
        tv_msc_volume = (ImageView) vPopWindow.findViewById(R.id.tv_msc_volume);
        mPopupWindow = new PopupWindow(vPopWindow);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getLayout() {
        return R.layout.waring_receive_location_reply_activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_text: //点击左上角 返回键
                // Same rule as the back key in onKeyDown: finish directly when no reply is
                // pending, otherwise go through backAlert.
                if (top_right_btn.getVisibility() == View.GONE) {
                    finish();
                } else {
                    backAlert();
                }
                break;
            case R.id.waring_location_reply_receiver: //点击接收人列表 跳转界面.
                //定位预警
                if (bean.getTitleType().contains("定位")) {
                    // A title containing "定位" opens the receiver list with jumpType 0 and an
                    // integer greyRate, so grayRange must parse as an int. Empty grayRange or
                    // pointType become "0" before parsing.
                    Intent intentSender = new Intent(WaringLocationReplyActivity.this, ReceiveActivity.class);
                    intentSender.putExtra("greyRate", Integer.parseInt(TextUtils.isEmpty(bean.getGrayRange())?"0":bean.getGrayRange()));
                    intentSender.putExtra("greyTime", Integer.parseInt(TextUtils.isEmpty(bean.getPointType())?"0":bean.getPointType()));
                    intentSender.putExtra("jumpType", 0);
                    intentSender.putExtra("CODES", getAllReceiveCodes(bean.getPointType(), bean.getGrayRange()));
                    startActivityForResult(intentSender, 2002);
                } else {
                    //拜访预警
                    Intent intentSender = new Intent(WaringLocationReplyActivity.this, ReceiveActivity.class);
                    // The visit branch passes greyRate as a double, so a grayRange such as "0.5"
                    // is accepted here, and it uses jumpType 5. Both branches use request code
                    // 2002.
                    intentSender.putExtra("greyRate", Double.parseDouble(TextUtils.isEmpty(bean.getGrayRange())?"0":bean.getGrayRange()));
                    intentSender.putExtra("greyTime", Integer.parseInt(TextUtils.isEmpty(bean.getPointType())?"0":bean.getPointType()));
                    intentSender.putExtra("jumpType", 5);
                    intentSender.putExtra("CODES", getAllReceiveCodes(bean.getPointType(), bean.getGrayRange()));
                    startActivityForResult(intentSender, 2002);
                }
                break;
            case R.id.top_right_text: //点击右上角 发送
                //回复内容还不能为空
                //数据库存储数据
                commit();
            // The send case has no break and continues into default, which only breaks.
            default:
                break;
        }
    }

    /**
     * Counts the receiver codes that getAllReceiveCodes returns after the sender is removed.
     */
    private int getAllReceiveSize() {
        return getAllReceiveCodes(bean.getPointType(), bean.getGrayRange()) == null ? 0 : getAllReceiveCodes(bean.getPointType(), bean.getGrayRange()).size();
    }

    /**
     *
     * @param pointType 灰度时间
     * @param grayPoint 灰度比
     * @return 所有灰度接收人 定位预警从定位表中查询 拜访预警从拜访表中查询
     */
    private ArrayList<String> getAllReceiveCodes(String pointType, String grayPoint) {
        // Reads receivers for the given gray time and gray ratio from the location table when the
        // title contains "定位", and from the visit table otherwise. The sender's own code is
        // dropped and duplicates are kept. Example: receivers A, B and S with sender S give [A,
        // B].
        ArrayList<String> codes = new ArrayList<String>();
        if (bean.getTitleType().contains("定位")) {
            WaringDataByGrayRange dataCodes = new WaringDataByGrayRange(this);
            ArrayList<WaringReceiverBean> receivers = dataCodes.getReceiverData(pointType, grayPoint);

            for (WaringReceiverBean receiver : receivers) {
                if (!bean.getSenderCode().equals(receiver.getReceiveCode())) {
                    codes.add(receiver.getReceiveCode());
                }
            }
        } else {
            VisitDataFromDB visitDB = new VisitDataFromDB(this);
            ArrayList<WaringReceiverBean> receivers = visitDB.getReceiverData(pointType, grayPoint);

            for (WaringReceiverBean beanVisit : receivers) {
                if (!bean.getSenderCode().equals(beanVisit.getReceiveCode())) {
                    codes.add(beanVisit.getReceiveCode());
                }
            }
        }
        return codes;
    }


    private void commit() {
        // Empty text stops here with a toast. The 500-character limit is only warned about in
        // afterTextChanged and is not checked here.
        if (TextUtils.isEmpty(waring_content_et.getText().toString())) {
            Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The send button stays disabled after this point, and both handler outcomes close the
        // activity, so a second send from this screen cannot happen.
        top_right_btn.setEnabled(false);
        AlertDialogWidget.getInstance(this).createProgressDialog("请稍候", "正在上传警告回复…");
        ContentValues cv = new ContentValues();
        cv.put("codeId", bean.getCodeId());
        // warningType is 0 only when the title is exactly "定位警告". Any other title, including other
        // titles containing "定位", stores 1.
        if ("定位警告".equals(bean.getTitleType())) {
            cv.put("warningType", 0);
        } else {
            cv.put("warningType", 1);
        }
        cv.put("responseType", "1");                               //是否可以回复
        cv.put("code", bean.getSenderCode());                      //预警发送人编号
        cv.put("deviceId", PersistentSharedConfig.getUserId(this));  //接收人编号
        cv.put("replyContent", waring_content_et.getText().toString()); //回复内容
        // The local reply record stores renderTime as epoch milliseconds, while the warning row
        // update below uses DateTool.showTime().
        cv.put("renderTime", String.valueOf(System.currentTimeMillis()));  //回复时间
        //传到数据库的数据
        HLog.i(TAG, "离线数据...contentValues..." + cv.toString() + "..........id:" + bean.getCodeId());
        //把回复内容及时间插入数据库
        updateDaily = replyContentManager.insert(cv);
        //更新正式库
        ContentValues cvs = new ContentValues();
        // Updates the warning's own row by codeId with the reply text and flags. Its result is
        // only logged and does not affect the outcome.
        cvs.put("noticeType", "1");
        cvs.put("deviceId", PersistentSharedConfig.getUserId(this)); //接收人编号
        cvs.put("replyContent", waring_content_et.getText().toString()); //回复内容
        cvs.put("renderTime", DateTool.showTime());                      //回复时间
        cvs.put("unReadFlag", "1");                                      //阅读标识

        //保存到预警内容表中的预警回复
        long updateReply = replyContentManager.updateReply(cvs, bean.getCodeId());

        HLog.i(TAG, "正式数据回复库...contentValues..." + cvs.toString() + ".....更新数据库表.....id:" + bean.getCodeId() + "  updateReply:" + updateReply);
        // Only the result of the local insert decides the outcome. Failure shows the failure
        // dialog without uploading.
        if (updateDaily == -1) {
            handler.sendEmptyMessage(COMMIT_WORKDAILY_FAILD);
        } else {
            // The JSON payload is sent as the single form field "downlinkReqStr" with function
            // name "issued". onRequestSaved is called back once UploadUtils saves the request.
            RequestParams requestParams = new RequestParams("downlinkReqStr", prepareJson().toString());
            UploadUtils uploadUtils = new UploadUtils(context);
            uploadUtils.setOnSavedListener(this);
            uploadUtils.asyncUpload(Config.getDownlinkUrl(), "issued", requestParams);
            // Success is posted right after asyncUpload is started, so the success dialog does not
            // wait for the server's answer.
            handler.sendEmptyMessage(COMMIT_WORKDAILY_SUCCESS);
        }
    }


    /**
     * Builds an operator record for a saved upload request: recordsId is the request id from
     * UploadUtils, and status "-1", type "2" and functionType "reply" are fixed. It is handed to
     * operatorHandler.
     */
    private void dealOperatorRecord(String content, long recordsId, String requestData) {
        MyOperatorRecord vo = new MyOperatorRecord();
        vo.setContent(content);
        vo.setCreatetime(String.valueOf(new Date().getTime()));
        vo.setStatus("-1");
        vo.setRecordsId(String.valueOf(recordsId));
        vo.setType("2");
        vo.setRequestData(requestData);
        vo.setFunctionType("reply");
        operatorHandler.insertOperRecords(vo);
    }

    /**
     * 数据接口
     */
    private JSONObject prepareJson() {
        // The upload body uses the same exact-title rule for warningType as commit. noticeType
        // here is 2, while the local row stores "1". A JSONException is only logged, and the
        // partly filled object is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "warningSender");
            if ("定位警告".equals(bean.getTitleType())) {
                jsonObject.put("warningType", 0);
            } else {
                jsonObject.put("warningType", 1);
            }
            jsonObject.put("noticeType", 2);
            jsonObject.put("grayRange", bean.getGrayRange());

            jsonObject.put("id", bean.getCodeId());
            jsonObject.put("deviceId", PersistentSharedConfig.getUserId(context));
            jsonObject.put("content", waring_content_et.getText().toString());
            jsonObject.put("data", prepareReceiverData());
        } catch (JSONException e) {
            e.printStackTrace();

        }

        HLog.i(TAG, "上传Json: " + jsonObject.toString());

        return jsonObject;
    }

    /**
     * Builds a one-element array whose only entry carries the warning sender's code. Any exception
     * is logged, and the array may then be empty.
     */
    private JSONArray prepareReceiverData() {
        JSONArray jsonArray = new JSONArray();
        com.talnodex.util.json.JSONObject jsonObject;
        try {
            jsonObject = new com.talnodex.util.json.JSONObject();
            jsonObject.put("code", bean.getSenderCode());

            jsonArray.put(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /*
   弹出框对象
   @param mtitle  弹出框的标题
   @param message 弹出框的内容
    */
    public void createAlertDialog(String mtitle, String message, String positive, String negative) {
        // The dialog's button finishes the activity, so the success, failure and offline dialogs
        // all close this screen. negative is not passed on.
        AlertDialogWidget.getInstance(WaringLocationReplyActivity.this).createAlertDialog(mtitle, message, positive, new AlertDialogWidget.PopupDialogClick() {
            @Override
            public void onDialogBottonButtonClick() {
                WaringLocationReplyActivity.this.finish();
            }
        });
    }

    /**
     * Runs on the main thread, where it is created. commit posts to it from the click handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AlertDialogWidget.getInstance(WaringLocationReplyActivity.this).dismissProgressDialog();
            switch (msg.what) {
                case COMMIT_WORKDAILY_SUCCESS:
                    createAlertDialog(getString(R.string.alert_dialog_tip), getString(R.string.alert_dialog_msg_success), getString(R.string.alert_dialog_btn_positive), "");
                    break;
                case COMMIT_WORKDAILY_FAILD:
                    createAlertDialog(getString(R.string.alert_dialog_tip), getString(R.string.alert_dialog_msg_fail), getString(R.string.alert_dialog_btn_positive), "");
                    break;
                case COMMIT_WORKDAILY_COMPLE:
                    createAlertDialog(getString(R.string.alert_dialog_tip), getString(R.string.alert_dialog_msg_offline), getString(R.string.alert_dialog_btn_positive), "");
                    break;
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only warns when the text exceeds 500 characters. The text is not trimmed, and a
        // 501-character reply can still be sent.
        if (s != null && s.toString().length() > 500) {
            Toast.makeText(this, "回复内容长度不能大于500", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Stopping before super.onResume closes any popup or recognition left from an earlier pause.
     */
    @Override
    protected void onResume() {
        mscStop();
        super.onResume();
    }

    /**
     * Stops listening and hides the popup whenever the screen loses the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mscStop();
    }

    @Override
    protected void onDestroy() {
        // dissDialog also cancels the timeout Timer, so its task cannot open a dialog after the
        // activity is gone.
        dissDialog();
        if (mIat != null) {
            // Cancels any recognition before destroy releases the recognizer. The field is then
            // cleared so that later null checks skip it.
            mIat.cancel();
            mIat.destroy();
            mIat = null;
        }
        super.onDestroy();
    }

    /**
     * Back first closes the volume popup, then follows the same finish-or-backAlert rule as the
     * left title button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (top_right_btn.getVisibility() == View.GONE) {
                finish();
            } else {
                backAlert();
            }
        }
        // Returns false for every key, including back.
        return false;
    }

    /**
     * Callbacks from the recognizer started in mscStart. They stop dictation, insert text and
     * drive the progress and error dialogs.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            System.out.println("开始说话");
        }

        // On a recognition error, the progress dialog and timeout are cleared and the error dialog
        // is shown.
        @Override
        public void onError(SpeechError error) {
            System.out.println(error.getPlainDescription(true));

            dissDialog();
            // 无法识别您的语音，建议手动输入
            createErrorDialog();
        }

        // When speech ends, listening stops and the transcription progress dialog opens with its
        // 20-second timeout.
        @Override
        public void onEndOfSpeech() {
            System.out.println("结束说话");
            mscStop();
            createDialog();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, String msg) {
            System.out.println("eventType = " + eventType);
            System.out.println("arg1 = " + arg1);
            System.out.println("arg2 = " + arg2);
            System.out.println("msg = " + msg);
        }

        // Each result is inserted without checking isLast. The progress dialog and the timeout are
        // then cleared, and listening stops.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());
            // Inserts at the cursor position, so dictated text is added to the typed text and does
            // not replace it.
            waring_content_et.getText().insert(waring_content_et.getSelectionStart(), text);
            dissDialog();
            if (mIat != null) {
                mIat.stopListening();
            }
        }

        @Override
        public void onVolumeChanged(int volume) {
            HLog.e("error", "当前正在说话，音量大小：" + volume);
            // Volume buckets: ≤0 gives image 1, 1–10 image 2, 11–20 image 3, above 20 image 4. For
            // example, 15 shows msc_volume_3.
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
    };
    private ImageView tv_msc_volume;
    /**
     * Created lazily in mscStart, reused across presses, and destroyed and cleared in onDestroy.
     */
    private SpeechRecognizer mIat;// 语音听写对象

    /**
     * Only logs the init code returned when the recognizer is created.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            HLog.d(TAG, "SpeechRecognizer init() code = " + code);
        }
    };
    /**
     * Holds the code returned by the most recent startListening call.
     */
    int startResult = 0;

    /**
     * Requires mIat to be non-null, so it is called only from mscStart after the recognizer
     * exists. The parameters are set again before each startListening.
     */
    @SuppressLint("SdCardPath")
    public void setParam() {
        // 设置语音识别语言为中文
        mIat.setParameter("language", "zh_cn");
        // 设置语音识别普通话
        mIat.setParameter("accent", "mandarin");
        // 设置连续识别最大时长两分钟
        mIat.setParameter("speech_timeout", "120000");
    }

    /**
     * Shows the volume popup centered in the window of the dictation button, then starts listening
     * with fresh parameters.
     */
    private void mscStart() {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(btnXunfei, Gravity.CENTER, 0, 0);
        }

        // The recognizer is created on the first press only and reused on later presses.
        if (mIat == null) {
            mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        }
        setParam();// 设置参数
        startResult = mIat.startListening(recognizerListener);
    }

    /**
     * Does nothing when the popup is hidden and no recognizer exists, which is why the lifecycle
     * and touch paths can call it freely.
     */
    private void mscStop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (mIat != null) {
            mIat.stopListening();
        }
    }

    /**
     * 显示转写对话框
     */
    private void createDialog() {
        // Shows the transcription progress dialog, then schedules the 20-second timeout.
        AlertDialogWidget.getInstance(WaringLocationReplyActivity.this).createProgressDialog(getString(R.string.workdaily_msc_loading), getString(R.string.common_please_later));
        timerCancel();
    }

    /**
     * Schedules a task 20 seconds out on the shared Timer and creates the Timer first if needed.
     * The task runs on the Timer thread, so it moves to the UI thread before touching dialogs. It
     * runs unless dissDialog cancels the Timer first.
     */
    private void timerCancel() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // If createDialog runs twice before dissDialog, both tasks sit on the same Timer, and one
        // cancel removes both.
        mTimer.schedule(new TimerTask() {
            public void run() {
                // 超时未识别则关闭进度框并提示
                runOnUiThread(new Runnable() {
                    public void run() {
                        dissDialog();
                        createErrorDialog();
                    }
                });
            }
        }, 20 * 1000);
    }

    /**
     * The button handler is empty, so unlike createAlertDialog this dialog leaves the activity
     * open for manual input.
     */
    private void createErrorDialog() {
        AlertDialogWidget.getInstance(this).createAlertDialog("无法识别", "无法识别您的语音，建议手动输入", "确认", new AlertDialogWidget.PopupDialogClick() {
            @Override
            public void onDialogBottonButtonClick() {
            }
        });
    }

    /**
     * 取消对话框显示
     */
    private void dissDialog() {
        // Closes the progress dialog and cancels any pending transcription timeout. This is the
        // only place mTimer is cleared.
        AlertDialogWidget.getInstance(WaringLocationReplyActivity.this).dismissProgressDialog();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Called after UploadUtils saves the upload request. The record text is chosen by the same
     * exact-title "定位警告" rule as commit.
     */
    @Override
    public void onRequestSaved(int id, String function, String requestData) {
        if ("定位警告".equals(bean.getTitleType())) {
            dealOperatorRecord("下发定位警告", id, requestData);
        } else {
            dealOperatorRecord("下发拜访警告", id, requestData);
        }
    }
}
