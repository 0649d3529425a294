package com.talnodex.exreport.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnodex.exreport.util.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog with one month of days for choosing the date of a history trajectory. The arrows page
 * months; days after today cannot be chosen. Choosing a day remembers it (shown marked the next
 * time), closes the dialog and sends what 8 to the handler with obj "yyyy-MM-dd,millis,M月d日".
 */
public class CalendarView extends Dialog {

	private static Calendar calHistory;

	public CalendarView(Context context, final Handler handler, int height, int width) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createMonthView(context, calHistory, new OnDayClickListener() {
			@Override
			public void onDayClick(Calendar day) {
				calHistory = day;
				dismiss();
				Message msg = handler.obtainMessage(Constants.REPORT_CALENDAR_MSG, formatDay(day));
				handler.sendMessage(msg);
			}
		}));
		if (width > 0 && height > 0) {
			getWindow().setLayout(width, height);
		}
	}

	/** The date to mark when the calendar opens next; its month is shown first. */
	public static void setCalHistory(Calendar calendar) {
		calHistory = calendar;
	}

	public static void clearHistoryCalendar() {
		calHistory = null;
	}

	/** Receives the chosen day. */
	public interface OnDayClickListener {
		void onDayClick(Calendar day);
	}

	/** "yyyy-MM-dd,millis,M月d日" for the chosen day, as the report screens read it. */
	public static String formatDay(Calendar day) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()) + ","
				+ day.getTimeInMillis() + ","
				+ new SimpleDateFormat("M月d日", Locale.CHINA).format(day.getTime());
	}

	/**
	 * A month page: title with previous and next arrows, a row of weekday names, then six weeks of
	 * day buttons. selected may be null; it is marked and its month shown first, otherwise the
	 * current month.
	 */
	public static View createMonthView(final Context context, final Calendar selected,
			final OnDayClickListener listener) {
		final LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		final Calendar month = Calendar.getInstance();
		if (selected != null) {
			month.setTimeInMillis(selected.getTimeInMillis());
		}
		month.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);
		Button prev = new Button(context);
		prev.setText("<");
		final TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		Button next = new Button(context);
		next.setText(">");
		titleRow.addView(prev);
		titleRow.addView(title, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		titleRow.addView(next);
		root.addView(titleRow);

		LinearLayout weekRow = new LinearLayout(context);
		String[] weekNames = { "日", "一", "二", "三", "四", "五", "六" };
		for (String name : weekNames) {
			TextView tv = new TextView(context);
			tv.setText(name);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GRAY);
			weekRow.addView(tv, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(weekRow);

		final LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		final Runnable fill = new Runnable() {
			@Override
			public void run() {
				title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1)
						+ "月");
				grid.removeAllViews();
				Calendar today = Calendar.getInstance();
				Calendar day = (Calendar) month.clone();
				day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
				for (int week = 0; week < 6; week++) {
					LinearLayout row = new LinearLayout(context);
					for (int d = 0; d < 7; d++) {
						final Calendar cell = (Calendar) day.clone();
						TextView tv = new TextView(context);
						tv.setGravity(Gravity.CENTER);
						tv.setText(String.valueOf(cell.get(Calendar.DAY_OF_MONTH)));
						boolean inMonth = cell.get(Calendar.MONTH) == month.get(Calendar.MONTH);
						boolean future = cell.after(today) && !sameDay(cell, today);
						tv.setTextColor(inMonth && !future ? Color.BLACK : Color.LTGRAY);
						if (selected != null && sameDay(cell, selected)) {
							tv.setBackgroundColor(Color.parseColor("#3399FF"));
							tv.setTextColor(Color.WHITE);
						}
						if (inMonth && !future) {
							tv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									listener.onDayClick(cell);
								}
							});
						}
						row.addView(tv, new LinearLayout.LayoutParams(0,
								ViewGroup.LayoutParams.MATCH_PARENT, 1));
						day.add(Calendar.DAY_OF_MONTH, 1);
					}
					grid.addView(row, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
				}
			}
		};
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				fill.run();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				fill.run();
			}
		});
		fill.run();
		return root;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
