/*
 * A slider form row with a label and a live value display. add reads the label, an optional unit
 * suffix ("quantify") and an optional maximum ("max_value") from the JSON in the "value"
 * attribute. seekBarListener keeps the second text view showing progress plus unit. getValue and
 * getInfoValue write the integer progress back as attributes. detailAdd instead builds a plain
 * text row from the "original" configuration and a stored "infoValue" or "text" attribute, and
 * adds it to the layout only when that value is non-empty.
 */
package com.talnodex.customwidget.rating;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import org.dom4j.Element;

public class TsSeekBar extends AbstractWidget {

	private TextView m_tv, m_tv2;
	private SeekBar m_seekbar;
	private LinearLayout.LayoutParams m_lp_textview, m_lp_seekbar;

	private String m_text = "";
	/**
	 * Appended straight after the number, e.g. progress 40 with "%" shows "40%".
	 */
	private String m_quantify = "";
	public TsSeekBar(Element item) {
		super(item);
		m_isRowCtrl = true;
	}
	
	@Override
	public void add(Activity act, LinearLayout layout) {
		LinearLayout ctrl = (LinearLayout) View.inflate(act,
				R.layout.tsctrl_tsseekbar, null);
		m_tv = (TextView) ctrl.findViewById(R.id.tsseekbar_textview);
		m_seekbar = (SeekBar) ctrl.findViewById(R.id.tsseekbar_seekbar);
		m_tv2 = (TextView) ctrl.findViewById(R.id.tsseekbar_tvquantify);
		// The listener writes to m_tv2, which is looked up just before.
		m_seekbar.setOnSeekBarChangeListener(seekBarListener);
		
		String value = m_item.attributeValue("value");
		String text = "";
		try {
			JSONObject jo = new JSONObject(value);
			text = jo.getString("text");
			if(!jo.isNull("quantify"))
				m_quantify = jo.getString("quantify");
			// Without "max_value" the SeekBar keeps the maximum from its layout or default.
			if(!jo.isNull("max_value"))
				m_seekbar.setMax(jo.getInt("max_value"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		m_tv.setText(text);
		m_text = text;
		// Matches the initial progress of 0 until the listener updates it.
		m_tv2.setText("0" + m_quantify);
		layout.addView(ctrl);
	}

	/**
	 * All three callbacks write the same text. onProgressChanged also fires for setProgress calls
	 * from setValue and clearWidgetValue, so the display follows those too.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			m_tv2.setText(seekBar.getProgress() + m_quantify);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			m_tv2.setText(seekBar.getProgress() + m_quantify);
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			m_tv2.setText(seekBar.getProgress() + m_quantify);
		}
	};
	
	@Override
	public Element getValue() {
		changeOriginal(m_item);
		// The integer progress replaces the JSON configuration previously held in "value".
		m_item.setAttributeValue("value", String.valueOf(m_seekbar.getProgress()) );
		return m_item;
	}
	
	@Override
	public String getShowInfo() {
		String progress = String.valueOf(m_seekbar.getProgress());
		// E.g. label "Speed", progress 40 and unit "km" give "Speed  40km".
		return m_text + "  " + progress + m_quantify;
	}

	@Override
	public String getErrorInfo() {
		return m_errorinfo;
	}

	@Override
	public String getCalcValue(String code) {
		if(code.equals(metadata_column_code))
			return String.valueOf(m_seekbar.getProgress());
		else
			return null;
	}

	@Override
	public void clearWidgetValue() {
		if(m_seekbar != null)
			m_seekbar.setProgress(0);
	}

	@Override
	public String check(Context context) {
		return null;
	}
	
	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {
		LinearLayout ctrl = (LinearLayout) View.inflate(act,
				R.layout.detail_tstextview, null);
		m_tv = (TextView) ctrl.findViewById(R.id.tstextview_title);
		m_tv2 = (TextView) ctrl.findViewById(R.id.tstextview_content);
		
		String original = m_item.attributeValue("original");
		String text = "";
		try {
			JSONObject jo = new JSONObject(original);
			text = jo.getString("text");
			if(!jo.isNull("quantify"))
				m_quantify = jo.getString("quantify");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		m_tv.setText(text);
		m_tv2.setText("0" + m_quantify);
		
		// "infoValue" wins whenever the attribute exists, even if empty; "text" is consulted only
		// when "infoValue" is absent.
		String value = "";
		if(m_item.attribute("infoValue") != null) {
			value = m_item.attributeValue("infoValue");
			if(value != null && !value.equals("")) {
				m_tv2.setText(value + m_quantify);
			}
		} else if(m_item.attribute("text") != null) {
			value = m_item.attributeValue("text");
			if(value != null && !value.equals("")) {
				m_tv2.setText(value + m_quantify);
			}
		}
		
		// The row is added only for a non-empty value. For example, an empty "infoValue" together
		// with "text" = "5" returns false and adds nothing.
		if(!TextUtils.isEmpty(value)) {
			layout.addView(ctrl);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getDetailItem(Context context) {
		return "";
	}

	@Override
	public void setValue() {
		// Reads "original" as an integer. A non-numeric value is caught and printed, leaving the
		// progress unchanged.
		String value = m_item.attributeValue("original");
		if(value != null && !value.equals("")) {
			try {
				m_seekbar.setProgress(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Element getInfoValue() {
		// As in TsRatingBar, the copy keeps m_item untouched while both attributes get the current
		// progress.
		Element ele = m_item.createCopy();
		changeOriginal(ele);
		
		ele.setAttributeValue("value", String.valueOf(m_seekbar.getProgress()) );
		ele.addAttribute("infoValue", String.valueOf(m_seekbar.getProgress()));
		return ele;
	}

	@Override
	public void setValue(String value) {
		
	}

	@Override
	public boolean isNull() {
		return true;
	}
}
