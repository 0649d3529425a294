/*
 * Form widget backed by a dom4j element that lets the user pick a date and a time through dialogs.
 * add builds the view, both picker dialogs and their click handlers, and reads the label from the
 * element's value JSON. After that, getValue, getInfoValue, check and isNull turn the two
 * TextViews into a "date time" string. The placeholders 年月日 and 时分 mark an unset part: getValue
 * and check look for the / and : separators, while isNull compares the text against the
 * placeholders. detailAdd is a separate read-only path that shows a stored value in a text row.
 */
package com.talnodex.customwidget.datetime;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.Calendar;
import java.util.TimeZone;

import org.dom4j.Element;

public class TsCalendarTimeView extends AbstractWidget {

	public TsCalendarTimeView(Element item) {
		super(item);
	}

	/**
	 * Both are assigned in add, so every method that reads them needs add to have run first.
	 */
	private TextView m_txtdate, m_txttime;
	private TimePickerDialog tpd = null;
	private DatePickerDialog dpd = null;
	
	private TextView m_textview;
	private String m_text = "";

	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {
		// The label comes from the text key of the original JSON; if parsing fails, the previous
		// m_text stays.
		LinearLayout ctrl = (LinearLayout) View.inflate(act,R.layout.detail_tstextview, null);
		String original = m_item.attributeValue("original");
		try {
			JSONObject json = new JSONObject(original);
			m_text = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((TextView) ctrl.findViewById(R.id.tstextview_title)).setText(m_text);
		String text = "";
		// infoValue, written by getInfoValue, takes precedence over the plain text attribute.
		if (m_item.attribute("infoValue") != null) {
			text = m_item.attributeValue("infoValue");
			if (text != null) {
				((TextView) ctrl.findViewById(R.id.tstextview_content)).setText(text);
			}
		}else{
			if (m_item.attribute("text") != null) {
				text = m_item.attributeValue("text");
				if (text != null) {
					((TextView) ctrl.findViewById(R.id.tstextview_content)).setText(text);
				}
			}
		}
		
		// The row is attached, and true returned, only when some content text exists; an empty
		// value leaves the layout untouched.
		if(!TextUtils.isEmpty(text)){
			layout.addView(ctrl);
			return true;
		}
		return false;
	}

	@Override
	public void add(Activity act, LinearLayout layout) {

		LinearLayout ctrl = (LinearLayout) View.inflate(act, R.layout.tsctrl_tscalendartimeview, null);
		layout.addView(ctrl);

		m_txtdate = (TextView) ctrl.findViewById(R.id.tscaltimeview_txtdate);
		m_txttime = (TextView) ctrl.findViewById(R.id.tscaltimeview_txttime);
		// Each dialog is created once here, starting at the current date or time; later clicks
		// reopen the same dialog.
		this.setDate(act);
		m_txtdate.setOnClickListener(new setdateListener());
		
		this.setTime(act);
		m_txttime.setOnClickListener(new settimeListener());

		String value = m_item.attributeValue("value");
		try {
			JSONObject json = new JSONObject(value);
			m_text = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_textview = (TextView) ctrl.findViewById(R.id.tscalendartimeview_textview);
		m_textview.setText(m_text);
	}
	
	/**
	 * 设置日期
	 * @param act
	 */
	private void setDate(Activity act){
		DatePickerDialog.OnDateSetListener odslt = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String strMonth = String.valueOf(monthOfYear + 1);
				String strDay = String.valueOf(dayOfMonth);
				// monthOfYear is zero-based, hence the +1, and both parts are padded to two
				// digits: month index 2 and day 7 become 03 and 07, giving year/03/07.
				if (monthOfYear + 1 < 10) {
					strMonth = "0" + strMonth;
				}
				if (dayOfMonth < 10) {
					strDay = "0" + strDay;
				}
				String date = year + "/" + strMonth + "/" + strDay;
				m_txtdate.setText(date);
				dpd.dismiss();
			}
		};
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// An activity hosted inside another activity uses its parent as the dialog context;
		// otherwise the activity itself is used.
		dpd = new DatePickerDialog(act.getParent() == null ? act : act.getParent(), 3, odslt, year, month, day);
	}
	
	/**
	 * 设置时间
	 * @param act
	 */
	private void setTime(Activity act){
		TimePickerDialog.OnTimeSetListener otslt = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hour, int minute) {
				// 这里设置正在获取的时间
				String strHour = String.valueOf(hour);
				String strMin = String.valueOf(minute);
				// Padding turns hour 9 and minute 5 into 09:05, in the 24-hour form set by the
				// true flag passed to the dialog.
				if (hour < 10) {
					strHour = "0" + strHour;
				}
				if (minute < 10) {
					strMin = "0" + strMin;
				}
				String time = strHour + ":" + strMin;
				m_txttime.setText(time);
				tpd.dismiss();
			}
		};
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		tpd = new TimePickerDialog(act.getParent() == null ? act : act.getParent(), 3, otslt, hourOfDay, minute, true);
	}
	
	
	class setdateListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			dpd.show();
		}
	}
	
	class settimeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			tpd.show();
		}
	}

	public Element getValue() {
		String date = m_txtdate.getText().toString();
		// A date without / counts as unset, so placeholder text is stored as empty; otherwise each
		// / becomes -.
		if (!date.contains("/")) {
			date = "";
		} else {
			date = date.replace('/', '-');
		}
		String time = m_txttime.getText().toString();
		if (!time.contains(":")) {
			time = "";
		}
		changeOriginal(this.m_item);
		// The stored value is the date and time joined by one space, so with neither picked it is
		// a single space.
		this.m_item.setAttributeValue("value", date + " " + time);
		return this.m_item;
	}

	public String getShowInfo() {
		String rs = m_text;
		rs += "  " + m_txtdate.getText().toString() + " " + m_txttime.getText().toString();
		return rs;
	}

	public String getErrorInfo() {
		return m_errorinfo;
	}

	public String getCalcValue(String code) {
		// Unlike getValue, this returns the raw displayed text, with slashes or placeholders as
		// shown.
		if (code.equals(metadata_column_code)) {
			return m_txtdate.getText().toString() + " " + m_txttime.getText().toString();
		} else {
			return null;
		}
	}

	public void clearWidgetValue() {
		m_txtdate.setText("年月日");
		m_txttime.setText("时分");
	}

	public String check(Context context) {
		String errorinfo = null;
		String validation = this.m_item.attributeValue("validation");
		if (validation != null && !"".equals(validation)) {
			JSONObject valJson;
			try {
				valJson = new JSONObject(validation);
				// A present, non-null notnull key makes both parts required. The date is checked
				// first, so at most one message is returned, and malformed validation JSON yields
				// null.
				if (!valJson.isNull("notnull")) {
					if (!m_txtdate.getText().toString().contains("/")) {
						errorinfo = m_text + " 日期不允许为空";
					} else if (!m_txttime.getText().toString().contains(":")) {
						errorinfo = m_text + " 时间不允许为空";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return errorinfo;
	}

	@Override
	public String getDetailItem(Context context) {
		String original = m_item.attributeValue("original");
		try {
			JSONObject json = new JSONObject(original);
			m_text = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing value attribute is concatenated as the string null.
		String text = m_item.attributeValue("value");
		return m_text + ":" + text + "\n";
	}

	public void setValue() {
		String value = m_item.attributeValue("original");
		if (value != null) {
			// The original is split on a literal dot: the first part fills the date and the second
			// the time, with hyphens turned into slashes. Without a dot, nothing changes.
			String[] temp = value.split("\\.");
			if (temp.length > 1) {
				temp[0] = temp[0].replace('-', '/');
				temp[1] = temp[1].replace('-', '/');
				m_txtdate.setText(temp[0]);
				m_txttime.setText(temp[1]);
			}
		}
	}

	@Override
	public Element getInfoValue() {
		// Works on a copy, so the value and infoValue attributes set here leave m_item unchanged;
		// the copy carries the same string in both for detailAdd to show later.
		Element ele = m_item.createCopy();
		changeOriginal(ele);
		String date = m_txtdate.getText().toString();
		if (!date.contains("/")) {
			date = "";
		} else {
			date = date.replace('/', '-');
		}
		String time = m_txttime.getText().toString();
		if (!time.contains(":")) {
			time = "";
		}
		ele.setAttributeValue("value", date + " " + time);
		ele.addAttribute("infoValue", date + " " + time);
		return ele;
	}

	@Override
	public void setValue(String value) {}

	@Override
	public boolean isNull() {
		String date = m_txtdate.getText().toString();
		String time = m_txttime.getText().toString();
		// Empty only when both parts still show their placeholders; picking either one makes the
		// widget non-empty.
		if (date == null || "年月日".equals(date)) {
			if (time == null || "时分".equals(time)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
