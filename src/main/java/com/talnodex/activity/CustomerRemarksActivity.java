/*
 * Lets the user edit a customer's remarks, by typing or by dictation, and saves them on confirm.
 * initData fills the edit box from the customer in the "customer" extra. Pressing the mic button
 * opens a volume popup and starts a speech recognizer; releasing it stops listening, and the
 * recognized text is inserted at the cursor. Confirming writes changed text to the customer's
 * description column and returns it to the caller, while cancelling just finishes. The recognizer
 * is created on first use, reused after that, and released in onDestroy.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.VisitCustomer;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.server.CustomerHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.JsonParser;
import com.talnodex.widget.ClearEditText;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

public class CustomerRemarksActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String TAG = "CustomerRemarksActivity";
	public VisitCustomer mVisitCustomer;
	public CustomerHandler mCustomerHandler;
	
	private ClearEditText mEditText;
	private ImageButton mMscButton;
	private TextView leftText, midText, rightText;
    private PopupWindow mPopupWindow;
    private ImageView tv_msc_volume;
    
	/**
	 * This value is passed as the result code, not a request code, when a changed remark is
	 * returned.
	 */
	public static final int INTENT_KEY_REQUEST_CODE_REMARKS = 0x200019;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		initData();
	}
	
	@Override
	public void initData(){
		mVisitCustomer = (VisitCustomer) getIntent().getParcelableExtra("customer");
		mCustomerHandler = new CustomerHandler(context);
		// Registers the speech SDK with the app id from resources before mscStart creates any
		// recognizer.
		SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
		// mEditText must already be bound by initView when this runs.
		mEditText.setText(mVisitCustomer.getCustomer().getRemarks());
	}
	
	@Override
	public void initView(){
		leftText = (TextView) findViewById(R.id.top_left_text);
		leftText.setOnClickListener(this);
		leftText.setText("取消");
		
		midText = (TextView) findViewById(R.id.top_activity_name);
		midText.setText("备注");
		
		rightText = (TextView) findViewById(R.id.top_right_text);
		rightText.setText("完成");
		rightText.setOnClickListener(this);
		
		mEditText = (ClearEditText)findViewById(R.id.remark_edittext);
		mMscButton = (ImageButton)findViewById(R.id.xunfei_btn);
		mMscButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press starts listening. On release, the progress dialog appears only if
				// recognition is still running, and then listening stops so the pending result can
				// arrive.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mscStart();
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					System.out.println(mIat.isListening());
					if (null != mIat && mIat.isListening()) {
				     	createDialog();
					}
					mscStop();
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});
		
		//pop 相关
        LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopWindow = mLayoutInflater.inflate(R.layout.layout_msc,null, false);
        tv_msc_volume = (ImageView) vPopWindow.findViewById(R.id.tv_msc_volume);
        // The popup holds the volume image that onVolumeChanged updates. mscStart shows it and
        // mscStop dismisses it.
        mPopupWindow = new PopupWindow(vPopWindow);
        mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_customer_remarks;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_text://取消，直接退出
			finish();
			break;
		case R.id.top_right_text://完成，先存数据库再退出
			// Saves only when the text differs from the stored remark. An unchanged remark
			// finishes without setResult, so the caller gets the default canceled result.
			if(!mEditText.getText().toString().equals(mVisitCustomer.getCustomer().getRemarks())){
				ContentValues cv = new ContentValues();
				cv.put("description", mEditText.getText().toString());
				// The text is stored in the description column of the row matched by the customer
				// code.
				mCustomerHandler.updateCustomerByCode(cv, mVisitCustomer.getCustomer().getCode());
				
				Intent intent = new Intent();
				HLog.i(TAG, "remark: " + mEditText.getText().toString());
				intent.putExtra("remarks", mEditText.getText().toString());
	            setResult(INTENT_KEY_REQUEST_CODE_REMARKS, intent);
			}
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * These settings are reapplied before every startListening call: Mandarin Chinese dictation
	 * with a recording limit of 120000 ms, which is two minutes.
	 */
	@SuppressLint("SdCardPath")
	public void setParam() {
		// 设置语言
		mIat.setParameter("language", "zh_cn");
		// 设置语言区域
		mIat.setParameter("accent", "mandarin");
		
		//设置听写最长录音时间
		mIat.setParameter("speech_timeout", "120000");
	}
	
	/**
	 * Only logs the init result code. mscStart calls startListening right after creating the
	 * recognizer, whatever this code is.
	 */
	private InitListener mInitListener = new InitListener() {
	/**
	 * 初始化监听。
	 */
		@Override
		public void onInit(int code) {
			HLog.d(TAG, "SpeechRecognizer init() code = " + code);
		}
	};
	private SpeechRecognizer mIat;
	private RecognizerListener recognizerListener = new RecognizerListener() {
		
		@Override
		public void onBeginOfSpeech() {
			System.out.println("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			System.out.println(error.getPlainDescription(true));
			dissDialog();
			createErrorDialog();
		}

		@Override
		public void onEndOfSpeech() {
			System.out.println("结束说话");
			// When speech ends, recording stops and the waiting dialog stays up until onResult or
			// onError dismisses it.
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

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// The raw result is JSON. JsonParser turns it into text, which is inserted at the
			// cursor rather than replacing the existing remarks.
			String text = JsonParser.parseIatResult(results.getResultString());
	         //设置到编辑框
	        mEditText.getText().insert(mEditText.getSelectionStart(), text);
	        dissDialog();
	        if(mIat != null){
	            mIat.stopListening();
	        }

		}

		@Override
		public void onVolumeChanged(int volume) {
			HLog.e("error", "当前正在说话，音量大小：" + volume);
			// Maps volume to one of four images: 0 or below gives level 1, 1 to 10 gives 2, 11 to
			// 20 gives 3, and above 20 gives 4. For example, 15 shows msc_volume_3.
			if(volume<=0){
	        	tv_msc_volume.setImageResource( R.drawable.msc_volume_1);
	        } else if(volume>0 && volume<=10){
	        	tv_msc_volume.setImageResource( R.drawable.msc_volume_2);
	        } else if(volume>10 && volume<=20){
	        	tv_msc_volume.setImageResource( R.drawable.msc_volume_3);
	        } else if(volume>20){
	        	tv_msc_volume.setImageResource( R.drawable.msc_volume_4);
	        }
		}
	};
	
	
	/**
	 * Holds the return code of the latest startListening call.
	 */
	int ret = 0;
	private void mscStart() {
		int count = 0;
		// The popup opens only if it is not already showing, centred over the window with zero
		// offsets.
		if(mPopupWindow != null && !mPopupWindow.isShowing()){
			mPopupWindow.showAtLocation(
					 mMscButton, Gravity.CENTER, 
					 count, count);
		}
		// The recognizer is created once per activity and reused on later presses.
		if( null == mIat ){
			mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		}
		
		setParam();
		ret = mIat.startListening(recognizerListener);
		
	}
	
	@Override
	protected void onDestroy() {
		if (null != mIat) {
			// Cancels before destroying, then nulls the field so the null checks in mscStop and
			// onTouch skip the released recognizer.
			mIat.cancel();
			mIat.destroy();
			mIat = null;
		}
		super.onDestroy();
	}
	
	private void mscStop() {
		if(mPopupWindow!=null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
		if (null != mIat) {
			mIat.stopListening();
		}
	}
	
	private void createDialog(){
		// Uses the AlertDialogWidget instance for this activity; dissDialog dismisses the same
		// progress dialog.
		AlertDialogWidget.getInstance(this).createProgressDialog(
				getString(R.string.workdaily_msc_loading),getString(R.string.common_please_later)) ;
	}
	
	private void dissDialog(){
		AlertDialogWidget.getInstance(this).dismissProgressDialog();
	}
	
	private void createErrorDialog(){
		AlertDialogWidget.getInstance(this).createAlertDialog("无法识别", "无法识别您的语音，建议手动输入","确认", new AlertDialogWidget.PopupDialogClick() {
			
			@Override
			public void onDialogBottonButtonClick() {

			}
		});
	}

}
