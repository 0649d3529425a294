/*
 * Lets the user switch attendance reminders on or off and pick how many minutes ahead to be
 * reminded before starting and before ending work, choosing from 5, 10, 15 or 30. initData loads
 * the saved flag and both minute values into the check box and two text views, keeping each bare
 * minute value as that view's tag. onSelect replaces a tag when the user picks from the dialog.
 * Leaving through the back key or the top-left text runs finishHandler, which writes the flag and
 * both tags to shared preferences and then starts a service with the saved flag.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.List;

public class RemindAttendanceActivity extends BaseActivity implements
		View.OnClickListener, AlertDialogWidget.OnSelectListener {

	private RelativeLayout rlStartWork;
	private RelativeLayout rlEndWork;
	private TextView leftText;
	private TextView midText;
	private TextView rightText;
	private CheckBox mCheckBox;
	private TextView tvStart;
	private TextView tvOff;
	private LinearLayout rlWork;
	private SharedPreferenceTools sharedPreference;
	/**
	 * Preference keys: the two work keys hold a minute count as a string, and the remind key holds
	 * a boolean.
	 */
	public final static String SHARED_KEY_GO_TO_WORK_KEY = "gotowork";
	public final static String SHARED_KEY_GO_OFF_WORK_KEY = "gooffwork";
	public final static String SHARED_KEY_REMIND_KEY = "attendanceRemind";

	/**
	 * Options shown in the picker dialog; the position the dialog reports indexes straight into
	 * this list.
	 */
	private List<Integer> remindList;
	/**
	 * Layout id of the row that last opened the dialog, set just before showSingleAlert so the
	 * shared onSelect callback knows which text view to update.
	 */
	private int clickId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData dereferences mCheckBox, tvStart and tvOff, so those views must already be
		// assigned when super.onCreate returns.
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public void initData() {
		sharedPreference = SharedPreferenceTools.getInstance(context);
		boolean open = sharedPreference
				.getBoolean(SHARED_KEY_REMIND_KEY);
		mCheckBox.setChecked(open);
		String start = sharedPreference.getCache(SHARED_KEY_GO_TO_WORK_KEY);
		// An empty cached value falls back to 5 minutes; the label adds the unit while the tag
		// keeps only the number, e.g. "5".
		if ("".equals(start)) {
			start = "5";
		}
		tvStart.setText(start + "分钟");
		tvStart.setTag(start);
		String off = sharedPreference.getCache(SHARED_KEY_GO_OFF_WORK_KEY);
		if ("".equals(off)) {
			off = "5";
		}
		tvOff.setText(off + "分钟");
		tvOff.setTag(off);
		remindList = new ArrayList<Integer>();
		remindList.add(5);
		remindList.add(10);
		remindList.add(15);
		remindList.add(30);
	}

	@Override
	public void initView() {
		leftText = (TextView) findViewById(R.id.top_left_text);
		leftText.setOnClickListener(this);
		leftText.setText("返回");
		midText = (TextView) findViewById(R.id.top_activity_name);
		midText.setText("考勤提醒");
		rightText = (TextView) findViewById(R.id.top_right_text);
		rightText.setVisibility(View.GONE);
		mCheckBox = (CheckBox) findViewById(R.id.rb_status);
		// Hides the minute rows whenever reminders are switched off. The listener is attached
		// before rlWork is looked up, which works because it reads rlWork only when the checked
		// state later changes.
		mCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							rlWork.setVisibility(View.VISIBLE);
						} else {
							rlWork.setVisibility(View.GONE);
						}
					}

				});
		rlWork = (LinearLayout) findViewById(R.id.rl_work);
		rlStartWork = (RelativeLayout) findViewById(R.id.rl_start_work);
		rlStartWork.setOnClickListener(this);
		rlEndWork = (RelativeLayout) findViewById(R.id.rl_end_work);
		rlEndWork.setOnClickListener(this);
		tvStart = (TextView) findViewById(R.id.start_work);
		tvOff = (TextView) findViewById(R.id.end_work);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_remindattendance_layout;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// The back key saves and finishes exactly as the top-left text does; every other key goes
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishHandler();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	private void finishHandler() {
		// Saving must come before setAlarm, which reads the remind flag back from preferences.
		// toString on each tag covers both forms it can hold: the String from initData and the
		// Integer from onSelect, e.g. 15 becomes "15".
		sharedPreference.setBoolean(
				SHARED_KEY_REMIND_KEY, mCheckBox.isChecked());
		sharedPreference.setCache(SHARED_KEY_GO_TO_WORK_KEY, tvStart.getTag().toString());
		sharedPreference.setCache(SHARED_KEY_GO_OFF_WORK_KEY, tvOff.getTag().toString());
		setAlarm();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_text:
			finishHandler();
			break;
		case R.id.rl_start_work:
			// The picker opens only while reminders are on; otherwise tapping the row does
			// nothing.
			if (mCheckBox.isChecked()) {
				clickId = R.id.rl_start_work;
				AlertDialogWidget.getInstance(this).showSingleAlert("请选择", 0,
						remindList, this);
			}
			break;
		case R.id.rl_end_work:
			if (mCheckBox.isChecked()) {
				clickId = R.id.rl_end_work;
				AlertDialogWidget.getInstance(this).showSingleAlert("请选择", 0,
						remindList, this);
			}
			break;
		}
	}

	@Override
	public void onSelect(int position) {
		// Example: picking position 2 yields 15, so the label becomes "15分钟" and the tag becomes
		// the Integer 15.
		if (clickId == R.id.rl_start_work) {
			tvStart.setText(String.valueOf(remindList.get(position)) + "分钟");
			tvStart.setTag(remindList.get(position));
		} else if (clickId == R.id.rl_end_work) {
			tvOff.setText(String.valueOf(remindList.get(position)) + "分钟");
			tvOff.setTag(remindList.get(position));
		}
	}

	private void setAlarm() {
		Intent attendanceService = new Intent(
				"com.talnodex.SET_REMIND_ATTENDANCE_ACTION");
		// Restricting the action intent to this app's package means only its own service receives
		// it; recent Android versions reject implicit intents passed to startService.
		attendanceService.setPackage(context.getPackageName());
		attendanceService.putExtra("remind",sharedPreference.getBoolean(SHARED_KEY_REMIND_KEY));
		context.startService(attendanceService);
	}
}
