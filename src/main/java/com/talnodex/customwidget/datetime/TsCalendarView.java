/*
 * Date field widget built from a dom4j element: add inflates an editable row whose label comes
 * from the JSON "text" key of the "value" attribute, and tapping the date text opens a
 * DatePickerDialog. The picker writes dates as yyyy/MM/dd into m_txtdate, while getValue and
 * getInfoValue store them with dashes and setValue() turns stored dashes back into slashes, so the
 * screen and the element use different separators. check and both value getters treat text without
 * a slash as no date. detailAdd instead renders a read-only title and content row, and add must
 * run before any method that reads m_txtdate.
 */
package com.talnodex.customwidget.datetime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.dom4j.Element;

public class TsCalendarView extends AbstractWidget {
	/**
	 * Created by setDate during add and reused by the click listener, which moves it to the
	 * current text's date before each show.
	 */
	private DatePickerDialog dpd = null;
	private TextView m_txtdate;
	private TextView m_textview;
	/**
	 * Label text; add reads it from the "value" JSON, while detailAdd and getDetailItem overwrite
	 * it from the "original" JSON.
	 */
	private String m_text = "";

	public TsCalendarView(Element item) {
		super(item);
		m_isRowCtrl = true;
	}

	@Override
	public void add(Activity act, LinearLayout layout) {
		LinearLayout ctrl = (LinearLayout) View.inflate(act,R.layout.tsctrl_tscalendarview, null);
		layout.addView(ctrl);
		m_txtdate = (TextView)ctrl.findViewById(R.id.tscal_edit);
		// setDate has to run before the listener is attached, because the listener calls
		// dpd.updateDate and dpd.show.
		setDate(act);
		m_txtdate.setOnClickListener(new setdateListener());

		String value = m_item.attributeValue("value");
		JSONObject json;
		try {
			// If parsing throws a JSONException, the trace is printed and m_text keeps its
			// previous value, empty on first use.
			json = new JSONObject(value);
			m_text = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_textview = (TextView) ctrl.findViewById(R.id.tscalendarview_textview);
		m_textview.setText(m_text);
	}

	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {
		boolean rs = false;
		LinearLayout ctrl = (LinearLayout) View.inflate(act, R.layout.detail_tstextview, null);
		String original = m_item.attributeValue("original");
		JSONObject json;
		try {
			json = new JSONObject(original);
			m_text = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((TextView) ctrl.findViewById(R.id.tstextview_title)).setText(m_text);

		String text = "";
		// infoValue takes precedence over text; a numeric value is formatted as yyyy-MM-dd through
		// DeviceTools.format, and if that throws, the raw text is shown instead.
		if (m_item.attribute("infoValue") != null) {// 判断是否有infoValue
			text = m_item.attributeValue("infoValue");
			if (!TextUtils.isEmpty(text) && DeviceTools.isNum(text)) {
				if (text != null) {
					try {
						((TextView) (ctrl.findViewById(R.id.tstextview_content))).setText(DeviceTools
								.format(text, "yyyy-MM-dd"));
					} catch (Exception e) {
						if (text != null) {
							((TextView) (ctrl.findViewById(R.id.tstextview_content)))
									.setText(text);
						}
					}
				}
			} else if (text != null) {
				((TextView) (ctrl.findViewById(R.id.tstextview_content))).setText(text);
			}
		} else if (m_item.attribute("text") != null) {// 判断是否有text
			text = m_item.attributeValue("text");
			if (!TextUtils.isEmpty(text) && DeviceTools.isNum(text)) {
				if (text != null) {
					try {
						((TextView) (ctrl.findViewById(R.id.tstextview_content))).setText(DeviceTools
								.format(text, "yyyy-MM-dd"));
					} catch (Exception e) {
						if (text != null) {
							((TextView) (ctrl.findViewById(R.id.tstextview_content)))
									.setText(text);
						}
					}
				}
			} else if (text != null) {
				((TextView) (ctrl.findViewById(R.id.tstextview_content))).setText(text);
			}
		}
		// The row is attached and true returned only when a non-empty value was found; otherwise
		// the inflated view is dropped.
		if (!TextUtils.isEmpty(text)) {
			layout.addView(ctrl);
			rs = true;
		}
		return rs;
	}

	private void setDate(Activity act) {
		DatePickerDialog.OnDateSetListener odslt = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String mm, dd;
				// DatePicker months are zero-based, so one is added, and month and day are
				// zero-padded; for example, monthOfYear 2 and dayOfMonth 5 give "03" and "05",
				// joined with slashes after the year.
				int month = monthOfYear + 1;
				mm = String.valueOf(month);
				dd = String.valueOf(dayOfMonth);
				if (month < 10)
					mm = "0" + mm;
				if (dayOfMonth < 10)
					dd = "0" + dd;
				String date = year + "/" + mm + "/" + dd;
				m_txtdate.setText(date);
				dpd.dismiss();
			}

		};
		// The picker starts on today's date in the default time zone, until the click listener
		// moves it to the shown date.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// 嵌套在父Activity中时用父Activity创建对话框
		dpd = new DatePickerDialog(act.getParent() == null ? act : act.getParent(),
				AlertDialog.THEME_HOLO_LIGHT, odslt, year, month, day);
	}

	@Override
	public Element getValue() {
		String date = m_txtdate.getText().toString();
		// Text without a slash, such as the placeholder, stores an empty value; otherwise a
		// "yyyy/MM/dd" text is stored as "yyyy-MM-dd".
		if (!date.contains("/")) {
			date = "";
		} else {
			date = date.replace('/', '-');
		}

		changeOriginal(m_item);
		m_item.setAttributeValue("value", date);
		return m_item;
	}

	@Override
	public String getShowInfo() {
		return m_text + "  " + m_txtdate.getText().toString();
	}

	@Override
	public String getErrorInfo() {
		return m_errorinfo;
	}

	@Override
	public String getCalcValue(String code) {
		// Answers only for this widget's own metadata column code, returning the raw
		// slash-separated text; any other code gets null.
		return code.equals(metadata_column_code) ? m_txtdate.getText().toString() : null;
	}

	@Override
	public void clearWidgetValue() {
		// The same placeholder that isNull compares against.
		m_txtdate.setText("年月日");
	}

	@Override
	public String check(Context context) {
		String rs = null;
		String validation = m_item.attributeValue("validation");
		if (null != validation && !"".equals(validation)) {
			try {
				JSONObject json = new JSONObject(validation);
				// Any non-null "notnull" key makes the field required, and a date counts as
				// present only if the text contains a slash.
				if (!json.isNull("notnull")) {
					if (!m_txtdate.getText().toString().contains("/")) {
						rs = m_text + " 不允许为空";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rs;
	}

	@Override
	public String getDetailItem(Context context) {
		String rs = "";
		String original = m_item.attributeValue("original");
		JSONObject json;
		try {
			json = new JSONObject(original);
			m_text = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reports the stored "value" attribute, not the on-screen text, and returns an empty
		// string when it is missing.
		String text = m_item.attributeValue("value");
		if (text != null) {
			rs = m_text + ":" + text + "\n";
		}

		return rs;
	}

	@Override
	public void setValue() {
		String value = m_item.attributeValue("original");
		
		if (value != null && !value.equals("")) {
			  // Dashes become slashes so the text matches the picker's format and the yyyy/MM/dd
			  // parse in the click listener.
			  value = value.replace('-', '/');
			m_txtdate.setText(value);
		}
	}

	@Override
	public Element getInfoValue() {

		// createCopy gives a separate element, so m_item is left unchanged while the copy gets the
		// dash-separated date in both value and infoValue.
		Element ele = m_item.createCopy();
		changeOriginal(ele);

		String date = m_txtdate.getText().toString();
		if (!date.contains("/")) {
			date = "";
		} else {
			date = date.replace('/', '-');
		}
		ele.setAttributeValue("value", date);
		ele.addAttribute("infoValue", date);

		return ele;
	}

	@Override
	public void setValue(String value) {
		m_txtdate.setText(value);

	}

	@Override
	public boolean isNull() {
		boolean rs = false;
		String date = m_txtdate.getText().toString();
		// Only the exact placeholder counts as empty; an empty string or any other text counts as
		// filled.
		if (date == null || "年月日".equals(date)) {
			rs = true;
		}
		return rs;
	}

	class setdateListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				String dateString = m_txtdate.getText().toString();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				// If the text does not parse, as with the placeholder, the exception is printed
				// and the dialog still opens on whatever date it last held.
				Date date = sdf.parse(dateString);

				Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
				calendar.setTime(date);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				dpd.updateDate(year, month, day);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			dpd.show();
		}
	}

}
