/*
 * Builds one form row from a dom4j Element: add() inflates an editable row configured by the JSON
 * in the element's value attribute, and detailAdd() inflates a read-only row from the original and
 * info attributes. In edit mode the side button either runs push-to-talk speech recognition or
 * opens the scan activity and waits for its result through a receiver registered at click time.
 * The recognizer, volume popup and listener are created lazily and shared by mscStart, mscStop and
 * the recognizer callbacks. getValue, getInfoValue, getShowInfo and the other readers use
 * m_edittext, which is assigned only in add(), so add() must run first.
 */
package com.talnodex.customwidget.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.util.JsonParser;
import com.talnodex.util.Tools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.talnodex.widget.EditTextEx;
import com.talnodex.zxing.CaptureActivity;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import org.dom4j.Element;

@SuppressLint("NewApi")
public class TsEditText extends AbstractWidget {
    /**
     * Assigned only in add(); getValue, check, isNull, getShowInfo, getCalcValue and the setters
     * all use it without a null check.
     */
    public EditTextEx m_edittext;
    private TextView m_textview;
    private ImageView extra_fun;
    /**
     * Taken from the value JSON's inputType key in add(); stays null when that key is absent or
     * JSON null.
     */
    private String m_textType = null;
    /**
     * Row label, read from the text key of the value JSON in add() or of the original JSON in
     * detailAdd and getDetailItem; it prefixes the strings from getShowInfo and getDetailItem and
     * is part of the scan broadcast action.
     */
    private String m_text = "";
    /**
     * Host activity, or its parent when it is embedded, so dialogs, receivers and the recognizer
     * attach to the outer activity.
     */
    private Activity m_act;
    /**
     * Root of whichever row was inflated last; setVisibility acts on it.
     */
    private View mSelfCtrl = null;

    //科大讯飞相关
    private SpeechRecognizer mIat;
    /**
     * Must be set through setmTextWatcher before add(), because add attaches it once while wiring
     * the edit field.
     */
    private TextWatcher mTextWatcher;
    private ImageView tv_msc_volume;
    private PopupWindow mPopupWindow;
    private LayoutInflater inflater;

    public void setmTextWatcher(TextWatcher mTextWatcher) {
        this.mTextWatcher = mTextWatcher;
    }

    /**
     * Passed when the recognizer is created; its init result code is ignored.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
        }
    };

    /**
     * Marks the widget as a row control through the inherited m_isRowCtrl flag.
     */
    public TsEditText(Element item) {
        super(item);
        this.m_isRowCtrl = true;
    }

    public EditTextEx getM_edittext() {
        return m_edittext;
    }

    /**
     * One-button alert on m_act; the click callback does nothing here.
     */
    private void showDialog(String title, String msg, String button) {
        AlertDialogWidget.getInstance(m_act).createAlertDialog(title, msg, button, new AlertDialogWidget.PopupDialogClick() {

            @Override
            public void onDialogBottonButtonClick() {
            }
        });
    }

    @Override
    public boolean detailAdd(Activity act, LinearLayout detailLayout) {
        LinearLayout ctrl = (LinearLayout) View.inflate(act, R.layout.detail_tstextview, null);
        mSelfCtrl = ctrl;
        boolean ret = true;
        boolean addSuccess = false;
        String original = m_item.attributeValue("original");
        // Plain strings are rejected before parsing; for example original = "abc" sets ret to
        // false and nothing is added.
        if (original == null || original.isEmpty() || !original.contains("{")) {
            ret = false;
        } else {
            try {
                JSONObject object = new JSONObject(original);
                // If getString throws, m_text keeps its earlier value (initially empty), which the
                // next check treats as failure.
                m_text = object.getString("text");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (m_text == null || m_text.equals("")) {
                ret = false;
            }
        }

        String infoValue = "";
        if (ret) {
            TextView textView = (TextView) ctrl.findViewById(R.id.tstextview_title);
            textView.setText(m_text);
            // Attribute precedence is infoValueJson, then infoValue, then text; only the first one
            // present is used.
            if (m_item.attribute("infoValueJson") != null) {
                infoValue = m_item.attributeValue("infoValueJson");
                try {
                    JSONObject jsonObject = new JSONObject(infoValue);
                    //要判断是否存在poiName或address
                    if (jsonObject.has("poiName") && !jsonObject.getString("poiName").isEmpty()) {
                        ((TextView) ctrl.findViewById(R.id.tstextview_content)).setVisibility(View.VISIBLE);
                        ((TextView) ctrl.findViewById(R.id.tstextview_content)).setText(jsonObject.getString("poiName"));
                    } else {
                        ((TextView) ctrl.findViewById(R.id.tstextview_content)).setVisibility(View.GONE);
                    }

                    if (jsonObject.has("address") && !jsonObject.getString("address").isEmpty()) {
                        ((TextView) ctrl.findViewById(R.id.tstextview_content1)).setVisibility(View.VISIBLE);
                        ((TextView) ctrl.findViewById(R.id.tstextview_content1)).setText(jsonObject.getString("address"));
                    } else {
                        ((TextView) ctrl.findViewById(R.id.tstextview_content1)).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (m_item.attribute("infoValue") != null) {
                infoValue = m_item.attributeValue("infoValue");
                if (infoValue == null) {
                    infoValue = "";
                } else {
                    textView = (TextView) ctrl.findViewById(R.id.tstextview_content);
                    textView.setText(infoValue);
                }
            } else if (m_item.attribute("text") != null) {
                infoValue = m_item.attributeValue("text");
                if (infoValue == null) {
                    infoValue = "";
                } else {
                    textView = (TextView) ctrl.findViewById(R.id.tstextview_content);
                    textView.setText(infoValue);
                }
            }
            // For infoValueJson, infoValue holds the whole JSON string, so the row is added even
            // when both poiName and address are hidden.
            if (!TextUtils.isEmpty(infoValue)) {
                addSuccess = true;
                detailLayout.addView(ctrl);
            }
        }
        return addSuccess;
    }

    @Override
    public void add(Activity act, LinearLayout layout) {
        LinearLayout ctrl = (LinearLayout) View.inflate(act, R.layout.tsctrl_tsedittext, null);
        mSelfCtrl = ctrl;
        m_act = act.getParent() == null ? act : act.getParent();
        m_textview = (TextView) ctrl.findViewById(R.id.txedit_textview);
        m_edittext = (EditTextEx) ctrl.findViewById(R.id.txedit_edit);
        if (mTextWatcher != null) {
            m_edittext.addTextChangedListener(mTextWatcher);
        }
        extra_fun = ((ImageView) ctrl.findViewById(R.id.extra_fun));

        // Without a value attribute the row is not added to the layout and nothing below runs,
        // although m_edittext and the other views are already assigned.
        String value = m_item.attributeValue("value");
        if (value != null) {
            layout.addView(ctrl);

            try {
                JSONObject obj = new JSONObject(value);
                m_text = obj.getString("text");
                if (!obj.isNull("inputType")) {
                    m_textType = obj.getString("inputType");
                }

                // inputType wins: displayHeight is applied only when inputType is neither "number"
                // nor "phone_number".
                if (m_textType != null || !obj.isNull("displayHeight")) {
                    if ("number".equals(m_textType)) {
                        m_edittext.setInputType(EditorInfo.TYPE_CLASS_PHONE);
                    } else if ("phone_number".equals(m_textType)) {
                        m_edittext.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                    } else if (!obj.isNull("displayHeight")) {
                        String displayHeight = obj.getString("displayHeight");
                        LinearLayout.LayoutParams m_lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Height is displayHeight times the background's minimum height; for
                        // example "3" with a 48px minimum gives 144px and multi-line input, while
                        // "1" keeps a single line. A non-integer value throws
                        // NumberFormatException, which is not a JSONException and so leaves add.
                        m_lp.height = Integer.parseInt(displayHeight) * m_edittext.getBackground().getMinimumHeight();
                        m_lp.weight = 1;
                        m_edittext.setLayoutParams(m_lp);
                        m_edittext.setGravity(Gravity.TOP);
                        if (!displayHeight.equals("1")) {
                            m_edittext.setSingleLine(false);
                        } else {
                            m_edittext.setSingleLine(true);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            m_textview.setText(m_text);
            checkEdit(m_edittext);
            // The length chooses the side button: 100 or more makes it a push-to-talk speech
            // button, anything less a scan button.
            if (m_edittext.getLength() >= 100) {
                if (inflater == null) {
                    inflater = m_act.getLayoutInflater();
                }
                View vPopWindow = inflater.inflate(R.layout.layout_msc, null, false);

                tv_msc_volume = ((ImageView) vPopWindow.findViewById(R.id.tv_msc_volume));
                mPopupWindow = new PopupWindow(vPopWindow);
                mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                extra_fun.setImageDrawable(act.getResources().getDrawable(R.drawable.edit_speech_bg));

                // Initialises the speech SDK with the app id string resource before mscStart first
                // creates the recognizer.
                SpeechUtility.createUtility(act, "appid" + "=" + act.getString(R.string.app_id));

                extra_fun.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Press starts listening and shows the volume popup; release shows the
                        // progress dialog while recognition is still running, then stops
                        // listening. Returning false leaves the touch event unconsumed.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mscStart();
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            System.out.println(mIat.isListening());
                            if (mIat != null && mIat.isListening()) {
                                createDialog();
                            }
                            mscStop();
                        }
                        return false;
                    }
                });
            } else {
                extra_fun.setImageDrawable(act.getResources().getDrawable(R.drawable.btn_zxing));
                extra_fun.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {//把扫描到的二维码直接显示
                        Intent intent = new Intent(m_act.getApplicationContext(),
                                CaptureActivity.class);
                        MyBroad mb = new MyBroad();
                        // The last receiver is kept in the button's tag and unregistered first, so
                        // repeated clicks leave at most one registered; the catch covers a
                        // receiver that already unregistered itself in onReceive.
                        Object previous = v.getTag();
                        if (previous instanceof MyBroad) {
                            try {
                                m_act.unregisterReceiver((MyBroad) previous);
                            } catch (IllegalArgumentException e) {
                                // already unregistered after a result
                            }
                        }

                        // The action joins the label with the edit view's toString, tying it to
                        // this widget's view; the same string goes to the scan activity as the
                        // action extra so its result broadcast matches this filter.
                        IntentFilter filter = new IntentFilter(m_text
                                + m_edittext.toString());

                        m_act.registerReceiver(mb, filter);
                        intent.putExtra("action", m_text
                                + m_edittext.toString());
                        m_act.startActivity(intent);
                        v.setTag(mb);
                    }
                });
            }
            m_edittext.limit();
        }
    }

    /**
     * Shows the popup centred over the edit field, creates the recognizer once, reapplies
     * parameters on every start and keeps startListening's return code in ret.
     */
    private void mscStart() {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(
                    m_edittext,
                    Gravity.CENTER, 0, 0);
        }
        if (mIat == null) {
            mIat = SpeechRecognizer.createRecognizer(m_act, mInitListener);
        }
        setParam();
        ret = mIat.startListening(recognizerListener);
    }

    /**
     * Return code of the latest startListening call; it is only written, in mscStart.
     */
    int ret = 0;

    @SuppressLint("SdCardPath")
    public void setParam() {
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");
        mIat.setParameter("speech_timeout", "120000");
    }

    /**
     * Each step is guarded, so it does nothing when the popup is hidden or the recognizer was
     * never created.
     */
    private void mscStop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (mIat != null) {
            mIat.stopListening();
        }
    }

    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            System.out.println("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            System.out.println(error.getPlainDescription(true));
            // Closes any progress dialog before showing the recognition error alert.
            dissDialog();
            createErrorDialog();
        }

        @Override
        public void onEndOfSpeech() {
            System.out.println("结束说话");
            mscStop();
            // End of speech closes the popup and shows the progress dialog that onResult or
            // onError later dismisses.
            createDialog();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, String msg) {
            System.out.println("eventType = " + eventType);
            System.out.println("arg1 = " + arg1);
            System.out.println("arg2 = " + arg2);
            System.out.println("msg = " + msg);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Parsed text is inserted at the cursor instead of replacing existing text, and
            // listening stops after the first result delivered.
            String text = JsonParser.parseIatResult(results.getResultString());
            m_edittext.getText().insert(m_edittext.getSelectionStart(), text);
            dissDialog();
            if (mIat != null) {
                mIat.stopListening();
            }
        }

        @Override
        public void onVolumeChanged(int volume) {
            HLog.e("error", "当前正在说话，音量大小：" + volume);
            // Four volume icons: 0 or less, 1 to 10, 11 to 20, above 20; for example 15 shows
            // msc_volume_3.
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

    private void dissDialog() {
        AlertDialogWidget.getInstance(m_act).dismissProgressDialog();
    }

    private void createDialog() {
        AlertDialogWidget.getInstance(m_act).createProgressDialog(m_act.getString(R.string.workdaily_msc_loading),
                m_act.getString(R.string.common_please_later));
    }

    private void createErrorDialog() {
        AlertDialogWidget.getInstance(m_act).createAlertDialog("无法识别", "无法识别您的语音，建议手动输入", "确认", new AlertDialogWidget.PopupDialogClick() {

            @Override
            public void onDialogBottonButtonClick() {
            }
        });
    }

    @Override
    public Element getValue() {
        changeOriginal(m_item);
        String rs = m_edittext.getText().toString();

        m_item.setAttributeValue("value", rs);
        return m_item;
    }

    @Override
    public String check(Context c) {
        return m_edittext.check(c);
    }

    @Override
    public String getShowInfo() {
        String rs;
        if (Tools.isNumeric(m_edittext.getText().toString())) {
            double dr = Double.parseDouble(m_edittext.getText().toString());
            if (dr == 0) {
                rs = m_text + "  " + 0;
            } else if (dr % 1 == 0) {
                rs = m_text + "  " + (long) dr;
            } else {
                rs = m_text + "  " + (long) dr;
            }
        } else {
            rs = m_text + "  " + m_edittext.getText().toString();
        }
        return rs;
    }

    @Override
    public String getErrorInfo() {
        return m_errorinfo;
    }

    @Override
    public String getCalcValue(String column_code) {
        if (column_code.equals(metadata_column_code)) {
            String value = m_edittext.getText().toString();
            if (value.equals("")) {
                value = "0";
            }
            return value;
        }
        return null;
    }

    @Override
    public void clearWidgetValue() {
        m_edittext.setText("");
    }

    @Override
    public String getDetailItem(Context c) {
        String rs = "";
        String original = m_item.attributeValue("original");
        try {
            JSONObject object = new JSONObject(original);
            m_text = object.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (m_text == null || m_text.equals("")) {
            return "";
        } else {
            String value = m_item.attributeValue("value");
            if (value != null) {
                if (m_text.contains("：")) {
                    rs = m_text + value + "\n";
                } else {
                    rs = m_text + "：" + value + "\n";
                }
            }
        }
        return rs;
    }

    @Override
    public void setValue() {
        String value = m_item.attributeValue("original");
        if (value != null) {
            m_edittext.setText(value);
        }
        HLog.d("TsEditText", "setValue ===================" + value);
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public Element getInfoValue() {
        Element ele = m_item.createCopy();
        changeOriginal(ele);
        String rs = m_edittext.getText().toString();

        ele.setAttributeValue("value", rs);
        ele.addAttribute("infoValue", rs);
        return ele;
    }

    @Override
    public boolean isNull() {
        if ("".equals(m_edittext.getText().toString())) {
            return true;
        }
        return false;
    }

    public void setEditText(String text) {
        m_edittext.setText(text);
    }

    public void setVisibility(int vi) {
        if (mSelfCtrl != null) {
            mSelfCtrl.setVisibility(vi);
        }
    }

    /**
     * Receives the scan result broadcast registered by the scan button; a result that passes
     * EditTextEx.check replaces the field text, otherwise the check message is shown in an alert.
     */
    class MyBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getStringExtra("result");
            // check returns the literal "正确格式" for an accepted value; any other string is treated
            // as the message to show.
            String check = m_edittext.check(str);
            if (check.equals("正确格式")) {
                m_edittext.setText(str);
            } else {
                showDialog("扫描结果", check, "确定");
            }
            // The receiver unregisters itself after the first result; a later click of the scan
            // button also unregisters the previous receiver if it is still registered.
            m_act.unregisterReceiver(this);
        }
    }

}
