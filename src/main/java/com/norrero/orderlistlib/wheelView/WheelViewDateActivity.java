/*
 * Lets the user pick a year, month and day on three NumberPickers and returns the choice as
 * yyyy-MM-dd. onCreate seeds the pickers from the incoming date, and updateDays resizes the day
 * picker whenever the year or month changes. onClick builds the result from the three picker
 * values.
 */
package com.norrero.orderlistlib.wheelView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norrero.orderlistlib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择：年、月、日三个滚轮。
 * Starts at the "date" extra (yyyy-MM-dd; today when absent or unreadable). 确定 returns the picked
 * day as "time" (yyyy-MM-dd) with RESULT_OK; 取消 and back return no data.
 */
public class WheelViewDateActivity extends Activity implements View.OnClickListener {
	private NumberPicker wheel_year, wheel_month, wheel_date;
	/**
	 * One instance serves both parsing in onCreate and formatting in onClick, using the default
	 * locale and time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_date);
		wheel_year = (NumberPicker) findViewById(R.id.wheel_year);
		wheel_month = (NumberPicker) findViewById(R.id.wheel_month);
		wheel_date = (NumberPicker) findViewById(R.id.wheel_date);
		TextView wheel_sure = (TextView) findViewById(R.id.wheel_sure);
		TextView wheel_cancle = (TextView) findViewById(R.id.wheel_cancle);
		wheel_sure.setOnClickListener(this);
		wheel_cancle.setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		String date = getIntent().getStringExtra("date");
		if (date != null) {
			try {
				// An unreadable date is printed and the calendar keeps today's date.
				calendar.setTime(sdf.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// Years run ten either side of the current year, widened to include the start year; for
		// example, a start year of 1990 in 2016 gives 1990 to 2026.
		wheel_year.setMinValue(Math.min(thisYear - 10, calendar.get(Calendar.YEAR)));
		wheel_year.setMaxValue(Math.max(thisYear + 10, calendar.get(Calendar.YEAR)));
		wheel_year.setValue(calendar.get(Calendar.YEAR));
		wheel_month.setMinValue(1);
		wheel_month.setMaxValue(12);
		// Calendar months are 0-based, while the picker shows 1 to 12.
		wheel_month.setValue(calendar.get(Calendar.MONTH) + 1);
		wheel_date.setMinValue(1);
		// The day range must be set before the day itself, because NumberPicker clamps setValue to
		// its current range.
		updateDays();
		wheel_date.setValue(calendar.get(Calendar.DAY_OF_MONTH));

		// 年、月变化时，日的范围随之改变（如 2 月只有 28 或 29 日）
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wheel_year.setOnValueChangedListener(listener);
		wheel_month.setOnValueChangedListener(listener);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time of day, and using day 1 keeps the date valid for any month
		// before getActualMaximum is called.
		calendar.clear();
		calendar.set(wheel_year.getValue(), wheel_month.getValue() - 1, 1);
		// For example, February 2016 gives 29. Shrinking the maximum clamps the current day, so 31
		// March becomes 30 April.
		wheel_date.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.wheel_sure) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			// The day always fits the month because updateDays keeps the picker's maximum in step.
			calendar.set(wheel_year.getValue(), wheel_month.getValue() - 1, wheel_date.getValue());
			Intent data = new Intent();
			data.putExtra("time", sdf.format(calendar.getTime()));
			setResult(RESULT_OK, data);
			finish();
		} else if (id == R.id.wheel_cancle) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
