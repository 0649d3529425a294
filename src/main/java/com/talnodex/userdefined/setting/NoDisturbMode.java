/*
 * Settings screen that turns a do-not-disturb mode on or off and lets the user pick its start and
 * end times. The on/off flag and both times are stored in SharedPreferenceTools under
 * IS_DISTURB_MODE, NO_DISTURB_START_TIME and NO_DISTURB_END_TIME, and the views are filled from
 * them when the screen is built. A picked time goes from the TimePickerDialog listener through
 * mHandler, which shows it, saves it and then reapplies the chat SDK's sound and vibrate setting.
 * Leaving by the back text or the back key starts a service whose action depends on the saved
 * flag, then finishes with result code 10001.
 */
package com.talnodex.userdefined.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.talnodex.fuda.salemap.R;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 免打扰模式 Activity
 * 
 */
public class NoDisturbMode extends BaseActivity implements View.OnClickListener {
	/**
	 * 消息类型
	 */
	private static final int START_TIME = 1;
	/**
	 * Together with START_TIME, this is the message code that setTime captures in its listener and
	 * mHandler switches on to choose which TextView and preference key get the picked time.
	 */
	private static final int END_TIME = 2;
	private LinearLayout is_show_setting_time;// 免打扰设置layout
	private LinearLayout no_disturb_layout;// 免打扰模块layout
	private ImageView switch_mode;// 开关显示
	private TextView start_time;// 开始时间显示
	private TextView end_time;// 结束时间显示
	/**
	 * Rebuilt by every setTime call; onClick can set its title and show it only after setTime has
	 * assigned it, and the listener dismisses it after a time is chosen.
	 */
	private TimePickerDialog tpd;// 时间选择框
	
	public static final String TAG = "AutoDistrubService";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData writes into is_show_setting_time, switch_mode and both time views, so initView
		// must have bound them before this call.
		initData();
	}

	/**
	 *  handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String time;
			// msg.obj carries the "HH:mm" string built in setTime; an unknown what skips both
			// cases but still reapplies the chat setting below.
			switch (msg.what){
			case START_TIME:
				time = (String) msg.obj;
				HLog.i("mHandler", "START_TIME:" + time);
				start_time.setText(time);
				// The value saved is the text just shown, so initData restores exactly what the
				// user saw on the next visit.
				SharedPreferenceTools.getInstance(NoDisturbMode.this).setCache("NO_DISTURB_START_TIME", start_time.getText().toString());
				break;
			case END_TIME:
				time = (String) msg.obj;
				HLog.i("mHandler", "END_TIME:" + time);
				end_time.setText(time);
				SharedPreferenceTools.getInstance(NoDisturbMode.this).setCache("NO_DISTURB_END_TIME", end_time.getText().toString());
				break;
			}
			
			// Every time change re-evaluates notifications: with the mode on, the SDK follows
			// PersistentSharedConfig.isDistrub, and with it off, sound and vibrate are turned back
			// on.
			if(SharedPreferenceTools.getInstance(NoDisturbMode.this).getBoolean("IS_DISTURB_MODE")){
				//判断是否处于免打扰模式：通知方式：false即为关闭消息提示
				setIMDistrub(PersistentSharedConfig.isDistrub(context));
			}else{
				//关闭免打扰模式，正常接收消息
				setIMDistrub(true);
			}
			
		}
	};
	
	/**
	 * 设置聊天软件消息通知接收
	 * @param isReciveMsg true/false 开启/关闭
	 */
	private void setIMDistrub(boolean isReciveMsg){
		HLog.i(TAG, "setIMDistrub " + isReciveMsg);
		// The options are fetched, changed and written back to the chat manager, and the same flag
		// goes to the HX model's sound and vibrate settings so both places stay in step.
		EMChatOptions emChatOptions = EMChatManager.getInstance().getChatOptions();
		emChatOptions.setNotifyBySoundAndVibrate(isReciveMsg);
        EMChatManager.getInstance().setChatOptions(emChatOptions);
		HXSDKHelper.getInstance().getModel().setSettingMsgSound(isReciveMsg);
		HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(isReciveMsg);
	}
	

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		// The saved flag alone decides whether the time rows are visible and which switch icon is
		// drawn.
		if(!SharedPreferenceTools.getInstance(NoDisturbMode.this).getBoolean("IS_DISTURB_MODE")){
			is_show_setting_time.setVisibility(View.GONE);
			switch_mode.setImageResource(R.drawable.close_icon);
		}else{
			is_show_setting_time.setVisibility(View.VISIBLE);
			switch_mode.setImageResource(R.drawable.radio_open);
		}
		
		// Stored times replace the layout's text only when non-empty, so a first visit keeps the
		// text the layout supplies.
		if(!SharedPreferenceTools.getInstance(NoDisturbMode.this).getCache("NO_DISTURB_START_TIME").isEmpty()){
			start_time.setText(SharedPreferenceTools.getInstance(NoDisturbMode.this).getCache("NO_DISTURB_START_TIME"));
		}
		if(!SharedPreferenceTools.getInstance(NoDisturbMode.this).getCache("NO_DISTURB_END_TIME").isEmpty()){
			end_time.setText(SharedPreferenceTools.getInstance(NoDisturbMode.this).getCache("NO_DISTURB_END_TIME"));
		}
	}

	@Override
	public void initView() {
		TextView top_activity_call_back = (TextView) findViewById(R.id.top_activity_call_back);
		top_activity_call_back.setOnClickListener(this);
		top_activity_call_back.setText(getResources().getText(R.string.setting_name));
		TextView top_activity_name = (TextView) findViewById(R.id.top_activity_name);
		top_activity_name.setText(getResources().getText(R.string.setting_no_disturb_mode));
		// INVISIBLE rather than GONE hides the right header button but keeps its space in the
		// header.
		findViewById(R.id.top_right_btn).setVisibility(View.INVISIBLE);
		switch_mode = (ImageView) findViewById(R.id.switch_mode);
		is_show_setting_time = (LinearLayout) findViewById(R.id.is_show_setting_time);
		no_disturb_layout = (LinearLayout) findViewById(R.id.no_disturb_layout);
		RelativeLayout start_time_rl = (RelativeLayout) findViewById(R.id.start_time_rl);
		RelativeLayout end_time_rl = (RelativeLayout) findViewById(R.id.end_time_rl);
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);

		switch_mode.setOnClickListener(this);
		start_time_rl.setOnClickListener(this);
		end_time_rl.setOnClickListener(this);
	}

	@Override
	public int getLayout() {
		return R.layout.setting_no_disturb_mode_activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_activity_call_back:// 返回
			finishHandler();
			break;
		case R.id.switch_mode:// 开关显示/隐藏免打扰选项
			// Flips the saved flag together with the matching visibility and icon; switching on
			// also calls turnOn to seed any empty stored time from the current text.
			if(!SharedPreferenceTools.getInstance(NoDisturbMode.this).getBoolean("IS_DISTURB_MODE")){
				SharedPreferenceTools.getInstance(NoDisturbMode.this).setBoolean("IS_DISTURB_MODE", true);
				is_show_setting_time.setVisibility(View.VISIBLE);
				switch_mode.setImageResource(R.drawable.radio_open);
				// 默认显示
				turnOn();
			}else{
				SharedPreferenceTools.getInstance(NoDisturbMode.this).setBoolean("IS_DISTURB_MODE", false);
				is_show_setting_time.setVisibility(View.GONE);
				switch_mode.setImageResource(R.drawable.close_icon);
				no_disturb_layout.postInvalidate();
			}
			// Reads back the flag just written, so the chat SDK follows the new state at once
			// instead of waiting for the exit path.
			if(SharedPreferenceTools.getInstance(NoDisturbMode.this).getBoolean("IS_DISTURB_MODE")){
				//判断是否处于免打扰模式：通知方式：false即为关闭消息提示
				setIMDistrub(PersistentSharedConfig.isDistrub(context));
			}else{
				//关闭免打扰模式，正常接收消息
				setIMDistrub(true);
			}
			break;
		case R.id.start_time_rl:// 开始时间设定
			// setTime must run first because it creates tpd, which the next two lines title and
			// show.
			setTime(NoDisturbMode.this, START_TIME);
			tpd.setTitle(getResources().getText(R.string.setting_disturb_start_time));
			tpd.show();
			break;
		case R.id.end_time_rl:// 结束时间设定
			setTime(NoDisturbMode.this, END_TIME);
			tpd.setTitle(getResources().getText(R.string.setting_disturb_end_time));
			tpd.show();
			break;

		default:
			break;
		}
	}

	/**
	 * 开启时初始化免打扰开始时间、结束时间
	 */
	@SuppressLint("NewApi")
	private void turnOn() {
		// Only empty keys are filled, so times the user already chose are kept; the value filled
		// in is whatever the TextView currently shows.
		if(SharedPreferenceTools.getInstance(NoDisturbMode.this).getCache("NO_DISTURB_START_TIME").isEmpty()){
			SharedPreferenceTools.getInstance(NoDisturbMode.this).setCache("NO_DISTURB_START_TIME", start_time.getText().toString());
		}
		if(SharedPreferenceTools.getInstance(NoDisturbMode.this).getCache("NO_DISTURB_END_TIME").isEmpty()){
			SharedPreferenceTools.getInstance(NoDisturbMode.this).setCache("NO_DISTURB_END_TIME", end_time.getText().toString());
		}
	}

	/**
	 * 设置时间
	 */
	private void setTime(Activity act, final int what) {
		TimePickerDialog.OnTimeSetListener tsl = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute){
				// Single digits are zero-padded so times read as HH:mm; for example, hour 7 and
				// minute 5 give "07:05", while 23 and 30 give "23:30".
				String strHour = String.valueOf(hour);
				String strMin = String.valueOf(minute);
				if (hour < 10) {
					strHour = "0" + strHour;
				}
				if (minute < 10) {
					strMin = "0" + strMin;
				}
				String time = strHour + ":" + strMin;
				// Routing the result through mHandler gives display, saving and the SDK update one
				// shared path, keyed by the what code this listener captured.
				Message msg = mHandler.obtainMessage();
				msg.what = what;
				msg.obj = time;
				mHandler.sendMessage(msg);
				tpd.dismiss();
			}
		};

		// 系统默认时间
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		// The picker opens at the current local time unless the field being edited already shows a
		// time; for example, a start_time of "22:15" opens it at 22:15.
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		String startTime = start_time.getText().toString();
		String endTime = end_time.getText().toString();
		
		if(!"".equals(startTime) && START_TIME == what){
			// Expects the "HH:mm" shape this class writes; text without a colon or with non-digit
			// parts would make the split or parseInt fail.
			String[] time = startTime.split(":");
			hourOfDay = Integer.parseInt(time[0]);
			minute = Integer.parseInt(time[1]);
		}
		if(!"".equals(endTime) && END_TIME == what){
			String[] time = endTime.split(":");
			hourOfDay = Integer.parseInt(time[0]);
			minute = Integer.parseInt(time[1]);
		}
		// Inside a parent activity the dialog is attached to the parent; the final false asks for
		// a 12-hour picker view, while the listener still receives hours from 0 to 23.
		tpd = new TimePickerDialog(act.getParent() == null ? act : act.getParent(), TimePickerDialog.THEME_HOLO_LIGHT, tsl, hourOfDay, minute, false);
	}

	//响应返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same exit path as the header back text, so the service action is
		// sent either way.
		if (keyCode == KeyEvent.KEYCODE_BACK  ) {
			finishHandler();
		}
		return false;
	}
	
	private void finishHandler() {
		// Flag on sends the start action and flag off sends the end action; both intents are
		// limited to this app's package.
		if(SharedPreferenceTools.getInstance(context).getBoolean("IS_DISTURB_MODE")){
			setAlarmManager();
		}else{
			cancelAlarmManager();
		}
		// Result code 10001 goes to the screen that started this one for a result.
		setResult(10001);
		finish();
	}
	
	private void setAlarmManager() {
		Intent intent = new Intent("com.talnodex.START_DISTURB_SERVICE_ACTION");
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
	
	private void cancelAlarmManager() {
		Intent intent = new Intent("com.talnodex.END_DISTURB_SERVICE_ACTION");
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}

}
