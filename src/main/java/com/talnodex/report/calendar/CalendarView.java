package com.talnodex.report.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.PopupWindow;

import com.talnodex.report.util.Constants;

import java.util.Calendar;

/**
 * Popup with one month of days for choosing the date of a history trajectory, the same month page
 * as the report dialog's calendar. Choosing a day remembers it, closes the popup and sends what
 * 1003 to the handler with obj "yyyy-MM-dd,millis,M月d日".
 */
public class CalendarView extends PopupWindow {

	private static Calendar calHistory;

	public CalendarView(Context context, final Handler handler, int height, int width) {
		super(width, height);
		setContentView(com.talnodex.exreport.widget.CalendarView.createMonthView(context,
				calHistory, new com.talnodex.exreport.widget.CalendarView.OnDayClickListener() {
					@Override
					public void onDayClick(Calendar day) {
						calHistory = day;
						dismiss();
						Message msg = handler.obtainMessage(Constants.REPORT_CALENDAR_MESSAGE,
								com.talnodex.exreport.widget.CalendarView.formatDay(day));
						handler.sendMessage(msg);
					}
				}));
		setFocusable(true);
		setOutsideTouchable(true);
		// A background lets a touch outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public static void clearHistoryCalendar() {
		calHistory = null;
	}
}
