/*
 * Runs a two-tab daily work report screen: one tab writes a report, with push-to-talk dictation
 * through the iFlytek recognizer, and the other lists saved reports with pull-to-refresh and
 * load-more. Submitting inserts the text as a row through WorkDailyDataManager, builds an uplink
 * JSON from that row and starts an asynchronous upload. Result codes are posted to the main-thread
 * handler, which closes the progress dialog and shows the outcome. List pages come from the same
 * local store and reach the shared data list only through that handler. Unsent text is cached in
 * shared preferences on destroy, restored in initView and cleared after a successful submit is
 * acknowledged.
 */
package com.talnodex.userdefined.workdaily;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.PlanActivity;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.upload.UpLoadControler;
import com.talnodex.util.DateTool;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.JsonParser;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.ShowGuideDialogUtils;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WorkDailyActivity extends BaseActivity implements View.OnClickListener,UploadUtils.OnRequestSavedListener,PtrFrameLayout.OnPtrRefreshListener,LoadMoreListView.OnMoreRefreshListener{
	
	/**
	 * Log tag, preferences key for the unsent draft, the table name passed to UpLoadControler, and
	 * the message codes the handler switches on.
	 */
	public static final String TAG="WorkDailyActivity";
	public static final String WORK_DAILY_TEMP_TEXT="work_daily_temp_text";
	private static final String tableName = "ixnofen_workdaily_tb";
	public static final int COMMIT_WORKDAILY_SUCCESS=11111;
	public static final int COMMIT_WORKDAILY_FAILD=11112;
	public static final int COMMIT_WORKDAILY_COMPLE=11113;
	public static final int ON_REFRESH=1114;
	public static final int ON_LOADMORE=1115;
	
	
	private TextView topRightText;
	private ImageView calendar_iv;
	private TextView tvLvWorkdaily,tvWriteWorkdaily;
	private RelativeLayout rlWriteWorkdaily,rlLvWorkdaily;
	private ClassicLoadMoreListView lvWorkdaily;
	private ListView listview_other;
    private RelativeLayout rl_list;
	private ImageView ivWriteBg,ivLvBg;
	private RelativeLayout rlLvContent;
	private RelativeLayout rlWriteContent;
	private PtrClassicDefaultFrameLayout lvWorkdaily_ptr;
	
	private Button btnXunfei;
	private ImageView tv_msc_volume;
	private EditText editText;	
	private Timer mTimer;
	private PopupWindow mPopupWindow;

	private LayoutInflater inflater;
	private WorkDailyAdapter adapter;
	/**
	 * Backing list shared with the adapter; a refresh prepends newer rows and a load-more appends
	 * older ones, each row keyed by "_id", "content", "renderTime" and "renderTime2".
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ShowGuideDialogUtils().ShowGuideDialog(this, "guide07", 7, 0);
		
		// The speech utility must exist before mscStart calls SpeechRecognizer.createRecognizer.
		SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
		// Used for the insert in clickEvent; the list queries create their own
		// WorkDailyDataManager instances.
		db = new WorkDailyDataManager(this);	
	}
	
	@Override
	public int getLayout() {
		return R.layout.activity_workdaily;
	}
	
	
	/**
	 * Runs before every startListening and dereferences mIat, so it may only be called after
	 * mscStart has created the recognizer; the speech timeout is 120000 ms, i.e. two minutes.
	 */
	@SuppressLint("SdCardPath")
	public void setParam(){
		//设置参数
		mIat.setParameter("language", "zh_cn");
		// 设置方言
		mIat.setParameter("accent", "mandarin");
		// 设置录音超时时间
		mIat.setParameter("speech_timeout", "120000");
	}
	

	
	@Override
	public void initData() {
		}


	@Override
	public void initView() {
		
		TextView leftImgBtn = (TextView) this.findViewById(R.id.top_left_text);
		
		lvWorkdaily_ptr = (PtrClassicDefaultFrameLayout)this.findViewById(R.id.lv_workdaily_ptr);
		lvWorkdaily = (ClassicLoadMoreListView)this.findViewById(R.id.lv_workdaily);
		tvLvWorkdaily = (TextView) this.findViewById(R.id.tv_list_workdaily);
		
		tvWriteWorkdaily = (TextView) this.findViewById(R.id.tv_write_workdaily);
		rlLvContent = (RelativeLayout)this.findViewById(R.id.rl_list);
		rlWriteContent = (RelativeLayout)this.findViewById(R.id.rl_write);
		rlWriteWorkdaily = (RelativeLayout) this.findViewById(R.id.rl_write_workdaily);
		rlLvWorkdaily = (RelativeLayout) this.findViewById(R.id.rl_lv_workdaily);
		ivLvBg = (ImageView)this.findViewById(R.id.iv_list_bg);
		ivWriteBg = (ImageView)this.findViewById(R.id.iv_write_bg);
		
		inflater = getLayoutInflater();
		adapter=new WorkDailyAdapter(data, inflater);
		lvWorkdaily.setAdapter(adapter);
		lvWorkdaily_ptr.setOnRefreshListener(this);
		lvWorkdaily.setOnMoreRefreshListener(this);
		lvWorkdaily.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any position at or past data.size() is ignored, so tapping a row with no backing
				// data does nothing.
				if(data==null||data.size()==0||arg2>=data.size()){
					return;
				}
				// The dialog title is renderTime directly followed by renderTime2 and the report
				// label, so both keys must be present in the row.
				String title=data.get(arg2).get("renderTime").toString()+
						data.get(arg2).get("renderTime2").toString()+" "+"工作日报";
				String content=data.get(arg2).get("content").toString();
				popDialog(content,title);
			}});
		
		rlWriteWorkdaily.setOnClickListener(this);
		rlLvWorkdaily.setOnClickListener(this);
		
		leftImgBtn.setText("工作");
		leftImgBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		//语音按钮
		btnXunfei = (Button) findViewById(R.id.xunfei_btn);
		
		// Press starts recording and release stops it; returning false leaves the event unconsumed
		// so the button still handles it normally.
		btnXunfei.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){//按下
						mscStart();
				}else if(event.getAction()==MotionEvent.ACTION_UP){//松开
					System.out.println(mIat.isListening());
					// isListening is checked before mscStop, so the waiting dialog appears only
					// when a session was actually running at release.
					if (null != mIat && mIat.isListening()) {
						createDialog();
					}
					mscStop();
				}
				return false;
			}
		});
		
		topTitle = (TextView) findViewById(R.id.top_activity_name);
		topTitle.setText("工作日报");
		topRightText = (TextView)findViewById(R.id.top_right_text);
		topRightText.setText("提交");
		topRightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				submitAlert();
				
			}
		});
		
		editText = ((EditText) findViewById(R.id.workdaily_content));
		
		//恢复缓存
		String temps = readTempText();
		// Placing the cursor at the end means dictated text, which onResult inserts at the
		// selection start, is appended after the restored draft.
		if (!TextUtils.isEmpty(temps)) {
			editText.setText(temps);
			editText.setSelection(temps.length());
		}
		
		tileText = (TextView) findViewById(R.id.workdaily_title);

		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This popup is the volume indicator shown while recording; onVolumeChanged swaps the
		// image in tv_msc_volume.
		View vPopWindow = inflate.inflate(R.layout.layout_msc, null, false);
		tv_msc_volume = (ImageView) vPopWindow.findViewById(R.id.tv_msc_volume);
		mPopupWindow = new PopupWindow(vPopWindow);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		calendar_iv = ((ImageView) findViewById(R.id.top_right_calendar));
		calendar_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(WorkDailyActivity.this, PlanActivity.class);
				it.putExtra("calendar", true);
				startActivity(it);
			}
		});
		
		listview_other = (ListView) findViewById(R.id.rl_list_other);
		rl_list = (RelativeLayout) findViewById(R.id.rl_list);
		// Same view id as editText, so this field and editText point at one view; onClick shows or
		// hides it when the tab changes.
		workdaily_content = (EditText)findViewById(R.id.workdaily_content);
	}

	
	/** 
	 * @see com.talnodex.userdefined.BaseActivity#submitOk()
	 */
	@Override
	public void submitOk() {
		// Called by the base class when submitting; it starts the save-and-upload path.
		clickEvent();
	};
	
	private void clickEvent() {
		// Empty text, or text equal to the placeholder string, is rejected with a toast and
		// nothing is stored.
		if (!editText.getText().toString().equals("")
				&& !editText.getText().toString().equals(getString(R.string.workdaily_content))) {
			// Submit stays disabled until the handler re-enables it, which blocks a second submit
			// while this one is in progress.
			topRightText.setEnabled(false);
			AlertDialogWidget.getInstance(this).createProgressDialog("请稍候",
					"正在上传工作日报…");
			ContentValues cv = new ContentValues();
			cv.put("deviceId",
					PersistentSharedConfig.getUserId(context));
			cv.put("content", editText.getText()
					.toString());
			
			cv.put("renderTime", DateTool.showTime());
			
			// A return of -1 means the local insert failed; no upload is attempted and the failure
			// dialog is shown.
			Long id = db.insertData(cv);

			if (id == -1) {
				handler.sendEmptyMessage(COMMIT_WORKDAILY_FAILD);
			} else {
				// The uplink JSON is built from the row just inserted, found by table name and row
				// id.
				String json = UpLoadControler.uploadString(tableName, id,
						context);

				RequestParams requestParams = new RequestParams("uplinkStr",
						json);
				requestParams.setUseMultipart(true);
				UploadUtils uploadUtils = new UploadUtils(context);
				uploadUtils.setOnSavedListener(this);
				// Function code "53" is the same code dealOperatorRecord stores with the operator
				// record.
				uploadUtils.asyncUpload(Config.getUplinkUrl(), "53",
						requestParams);

				// Success is posted right after the upload starts, not after a server reply, so
				// the success dialog means the report was saved locally and the upload has begun.
				handler.sendEmptyMessage(COMMIT_WORKDAILY_SUCCESS);
			}
		} else {
			Toast.makeText(context, "请输入工作日报……", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores a local operator record for the submitted request with status "-1", type "2",
	 * function "53", and the creation time as epoch milliseconds in a string.
	 */
	private void dealOperatorRecord(String content, long recordsId, String requestData){
		MyOperatorRecord vo = new MyOperatorRecord();
		vo.setContent(content);
		vo.setCreatetime(String.valueOf(new Date().getTime()));
		vo.setStatus("-1");
		vo.setRequestData(requestData);
		vo.setRecordsId(String.valueOf(recordsId));
		vo.setType("2");
		vo.setFunctionType("53");
		operatorHandler.insertOperRecords(vo);
	}
	
	private void popDialog(CharSequence msg,String name){
		AlertDialogWidget.getInstance(this).createAlertDialog(name, msg, "好的", new AlertDialogWidget.PopupDialogClick() {

			@Override
			public void onDialogBottonButtonClick() {
			}
		});
	}

	 
	@Override
	protected void onDestroy() {
		// The draft is saved first, while editText still holds the text; the recognizer is then
		// cancelled, destroyed and nulled so any later mscStart would create a new one.
		saveTempText();
		dissDialog();
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
			mIat = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		//停止录音
		mscStop();
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	//录音开始
	private void mscStart() {
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(btnXunfei, Gravity.CENTER, 0, 0);
		}
		if (mIat == null) {
			mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		}
		setParam();
		// The return code is kept in ret but not checked here.
		ret = mIat.startListening(recognizerListener);
	}
	
	private void mscStop() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if (mIat != null) {
			mIat.stopListening();
		}
	}
	
	/**
	 * Despite the name, schedules a 20000 ms timeout: if dissDialog has not cancelled the timer by
	 * then, the waiting dialog closes and the recognition error dialog is shown.
	 */
	private void timerCancel() {
		if (mTimer == null) {
			// A java.util.Timer cannot schedule again once cancelled, so dissDialog nulls it and a
			// fresh one is created here as needed.
			mTimer = new Timer();
		}
		
		mTimer.schedule(new TimerTask() { 
			public void run() { 
				// The task runs on the Timer's background thread, so the dialog calls are posted to
				// the main thread and the timer thread returns.
				runOnUiThread(new Runnable() {
					public void run() {
						dissDialog();
						createErrorDialog();
					}
				});
			}
		}, 20000);
	}
	
	private void createDialog() {
		AlertDialogWidget.getInstance(this).createProgressDialog(getString(R.string.workdaily_msc_loading),
				getString(R.string.common_please_later));
		timerCancel();
	}
	
	private void dissDialog() {
		// Also cancels the pending recognition timeout, so a result or error that arrives within
		// 20 s stops the error dialog from appearing.
		AlertDialogWidget.getInstance(this).dismissProgressDialog();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer=null;
		}
	}
	
	private void createErrorDialog() {
		AlertDialogWidget.getInstance(this).createAlertDialog("无法识别", "无法识别您的语音，建议手动输入",
				"确认", new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {
						
					}
				});
	}
	
	
	
	



	/**
	 * Runs on the main thread; every message, including refresh and load-more, first closes the
	 * progress dialog and re-enables submit.
	 */
	private Handler handler = new Handler(){
		
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
		    AlertDialogWidget.getInstance(WorkDailyActivity.this).dismissProgressDialog();
			topRightText.setEnabled(true);
			switch (msg.what) {
			case COMMIT_WORKDAILY_SUCCESS:
				AlertDialogWidget.getInstance(WorkDailyActivity.this).createAlertDialog(null,
						getString(R.string.alert_dialog_msg_success), getString(R.string.alert_dialog_btn_positive), new AlertDialogWidget.PopupDialogClick() {

							@Override
							public void onDialogBottonButtonClick() {
								// After success the user is moved to the list tab, which reloads
								// rows, and the draft is cleared from both the field and the
								// cache.
								rlLvWorkdaily.performClick();
								clearTempText();
							}
						});
				break;
			case COMMIT_WORKDAILY_FAILD:
				AlertDialogWidget.getInstance(WorkDailyActivity.this).createAlertDialog(getString(R.string.alert_dialog_tip),
						getString(R.string.alert_dialog_msg_fail), getString(R.string.alert_dialog_btn_positive), new AlertDialogWidget.PopupDialogClick() {

							@Override
							public void onDialogBottonButtonClick() {
							}
						});
				break;
			case ON_REFRESH:
				lvWorkdaily_ptr.setRefreshTime(DeviceTools.format(String.valueOf(System.currentTimeMillis()),"MM月dd日 HH:mm"));
				lvWorkdaily_ptr.stopRefresh();
				if(msg.obj!=null){
					 ArrayList<HashMap<String, String>> obj=(ArrayList<HashMap<String, String>>)msg.obj;
					 // Newer rows go in at index 0, ahead of the current first row, which
					 // refreshListData used as its query anchor.
					 data.addAll(0, obj);
					 adapter.notifyDataSetChanged();
				}
				break;
			case ON_LOADMORE:
				// A null payload, which loadData sends when the list is empty, ends paging with
				// stopNoMore.
				if(msg.obj!=null){
					ArrayList<HashMap<String, String>> obj=(ArrayList<HashMap<String, String>>)msg.obj;
					data.addAll(obj);
					adapter.notifyDataSetChanged();
					lvWorkdaily.stopLoadMore();
				}else{
					lvWorkdaily.stopNoMore();
				}
				break;
			case COMMIT_WORKDAILY_COMPLE:
				AlertDialogWidget.getInstance(WorkDailyActivity.this).createAlertDialog(getString(R.string.alert_dialog_tip),
						getString(R.string.alert_dialog_msg_failnet), getString(R.string.alert_dialog_btn_positive), new AlertDialogWidget.PopupDialogClick() {

							@Override
							public void onDialogBottonButtonClick() {
							}
						});
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void backAlert() {
		// A non-empty draft goes through the base class's back confirmation; an empty field closes
		// the screen at once.
		if(editText!=null&&!editText.getText().toString().equals("")){
			super.backAlert();
		}else{
			finish();
		}
	}
	
	/**
	 * Created lazily in mscStart and destroyed in onDestroy, so it may be null before the first
	 * press or after teardown.
	 */
	private SpeechRecognizer mIat;// 语音听写对象
	
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			HLog.d(TAG, "SpeechRecognizer init() code = " + code);
		}
	};
	
	private RecognizerListener recognizerListener = new RecognizerListener() {
		
		@Override
		public void onBeginOfSpeech() {
			System.out.println("开始说话");
		}
		
		@Override
		public void onError(SpeechError error) {
			System.out.println(error.getPlainDescription(true));
			// Any recognizer error closes the waiting dialog, cancelling the timeout, and shows
			// the same message the timeout would show.
			dissDialog();
			createErrorDialog();
		}
		
		@Override
		public void onEndOfSpeech() {
			System.out.println("结束说话");
			// Speech end closes the popup and stops capture, then shows the waiting dialog while
			// the result is pending.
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
			String text = JsonParser.parseIatResult(results.getResultString());
			// Every result chunk is inserted at the cursor whether or not isLast is set, and
			// listening is stopped after the first chunk.
			editText.getText().insert(editText.getSelectionStart(), text);
			
			dissDialog();
			if (mIat != null) {
				mIat.stopListening();
			}
		}
		
		@Override
		public void onVolumeChanged(int volume) {
			HLog.e("error","当前正在说话，音量大小："+volume);
			// Volume maps to four images: 0 or less gives level 1, 1 to 10 level 2, 11 to 20 level
			// 3, and above 20 level 4; for example volume 15 shows msc_volume_3.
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
	
	private TextView tileText;
	private WorkDailyDataManager db;
	int ret = 0;
    private EditText workdaily_content;
	
	/*================= 工作日报列表 初始化和下拉刷新数据 ==================*/
	private void initListWorkDaily() {
		calendar_iv.setVisibility(View.VISIBLE);
		rlLvContent.setVisibility(View.VISIBLE);
		rlWriteContent.setVisibility(View.GONE);
		tvWriteWorkdaily.setTextColor(getResources().getColor(R.color.tabbar_text_nor));
		tvLvWorkdaily.setTextColor(getResources().getColor(R.color.tabbar_text_select));
		ivLvBg.setImageResource(R.drawable.tab_host_bottom_click);
		ivWriteBg.setImageResource(R.drawable.tab_host_bottom_noraml);
		refreshListData();

		topRightText.setVisibility(View.GONE);
	}
	public void refreshListData() {
		ArrayList<HashMap<String, String>> dataCatch;
		// The first row's _id, the newest shown, is the anchor with the false flag; an empty list
		// queries with "" instead.
		if(data.size()>0){
			dataCatch=new WorkDailyDataManager(this).selectData(data.get(0).get("_id"), false);
		}else{
			dataCatch=new WorkDailyDataManager(this).selectData("",false);
		}
		// Results reach data only through the handler, the same route the ON_REFRESH case uses to
		// stop the pull indicator and set its time.
		Message msg=handler.obtainMessage();
		msg.what=ON_REFRESH;
		msg.obj=dataCatch;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onListViewScrolled() {
		
	}
	
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// Only warns when the network is unavailable; the refresh still runs because it reads the
		// local store.
		showNoNetDialog();
		refreshListData();
	}

	@Override
	public void onMoreRefresh() {
		loadData();
	}
	
	private void loadData() {
		ArrayList<HashMap<String, String>> dataCatch=null;
		if(data.size()>0){
			 // The last row's _id is the anchor with the true flag, continuing past the oldest row
			 // shown; an empty list leaves dataCatch null.
			 dataCatch=new WorkDailyDataManager(this).selectData(data.get(data.size()-1).get("_id"), true);
		}
		Message msg=handler.obtainMessage();
		msg.what=ON_LOADMORE;
		msg.obj=dataCatch;
		handler.sendMessage(msg);
	}


	/*================= 工作日报写日报 ======================*/
	private void initWriteWorkDaily() {
		// Switches to the write tab, hides the calendar icon and shows the submit action.
		calendar_iv.setVisibility(View.GONE);
		rlLvContent.setVisibility(View.GONE);
		rlWriteContent.setVisibility(View.VISIBLE);
		tvWriteWorkdaily.setTextColor(getResources().getColor(R.color.tabbar_text_select));
		tvLvWorkdaily.setTextColor(getResources().getColor(R.color.tabbar_text_nor));
		ivLvBg.setImageResource(R.drawable.tab_host_bottom_noraml);
		ivWriteBg.setImageResource(R.drawable.tab_host_bottom_click);
		topRightText.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_write_workdaily:
			workdaily_content.setVisibility(View.VISIBLE);
			initWriteWorkDaily();
			break;
		case R.id.rl_lv_workdaily:
			workdaily_content.setVisibility(View.GONE);
			initListWorkDaily();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Shows an alert when the network is unavailable and does nothing otherwise.
	 */
	private void showNoNetDialog() {
		if(!DeviceTools.isNetworkAvailable(context)){
			AlertDialogWidget.getInstance(this).createAlertDialog("提示","网络连接不可用，请检查网络", "确定", null);
		}
	}
	
	
	@Override
	public void onRequestSaved(int id, String function, String requestData) {
		// Called by UploadUtils once the request is saved; the saved id and request data go into
		// the operator record.
		dealOperatorRecord("提交日报", id, requestData);
	}
	
  /*============ 保存未提交的日报文本 ================*/
    private void saveTempText() {
    	try {
    		String s = "";
    		// If editText is null, an empty string is stored and replaces any earlier draft.
    		if (editText != null) {
    			s = editText.getText().toString();
    		}
    		
    		SharedPreferenceTools.getInstance(this).setCache(WORK_DAILY_TEMP_TEXT, s);
    	} catch (Exception e) {
    		e.printStackTrace();
    	} 
    }
	private String readTempText() {
		String cache = "";
		try {
			// A read failure is logged and yields the empty default, so initView restores nothing.
			cache = SharedPreferenceTools.getInstance(this).getCache(WORK_DAILY_TEMP_TEXT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cache;
	}
	
	/**
	 * Clears the field and the cached draft together, so onDestroy will not save the submitted
	 * text again.
	 */
	private void clearTempText() {
		try {
    		if (editText != null) {
    			editText.setText("");
    		}
    		
    		SharedPreferenceTools.getInstance(this).setCache(WORK_DAILY_TEMP_TEXT, "");
    	} catch (Exception e) {
    		e.printStackTrace();
    	} 
	}

}
