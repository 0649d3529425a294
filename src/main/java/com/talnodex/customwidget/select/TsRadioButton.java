/*
 * Builds a single-choice widget: a title and a row of radio buttons, read from the element's
 * "value" JSON. The constructor parses the JSON into parallel key and label arrays. add puts the
 * title and the group side by side, and addRadioGroup creates one tagged button per key. One
 * shared listener keeps exactly the clicked button checked. getValue later reads the checked
 * button's tag back into the element, so add must run before it.
 */
package com.talnodex.customwidget.select;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.Iterator;

import org.dom4j.Element;

public class TsRadioButton extends AbstractWidget {

	private String[] m_keys = new String[0];
	private String[] m_values = new String[0];
	private String m_title = "";
	/**
	 * A single instance is attached to every button, so clicking any of them runs the same
	 * exclusivity loop.
	 */
	private RadioClickListener lradioclick = new RadioClickListener();
	private LinearLayout.LayoutParams m_lp_textview = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams m_lp_rg;
	private LinearLayout.LayoutParams m_lp_radio;
	private RadioGroup m_rgp;
	private RadioButton[] m_rbs;
	
	public TsRadioButton(Element item) {
		super(item);
		// The title has a fixed height of 40 pixels; its width is a quarter of the screen, set in
		// add.
		m_lp_textview.height = 40;
		// FILL_PARENT lets the group take the width left after the title.
		m_lp_rg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_lp_radio = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		String value = m_item.attributeValue("value");
		try {
			// If parsing fails, the exception is caught below, and the key/label arrays keep their
			// empty defaults unless they were already replaced.
			JSONObject json = new JSONObject(value);
			m_title = json.getString("text");
			JSONObject jsonvalues = json.getJSONObject("values");
			int vallen = jsonvalues.length();
			m_keys = new String[vallen];
			m_values = new String[vallen];
			Iterator keys = jsonvalues.keys();
			int i = 0;
			while (keys.hasNext()) {
				m_keys[i] = (String) keys.next();
				m_values[i] = jsonvalues.getString(m_keys[i]);
				i++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void add(Activity act, LinearLayout layout) {
		int width = DeviceInfo.getWidthPixels(act);
		// Example: a 720 px wide screen gives a 180 px title.
		m_lp_textview.width = width/4;
		LinearLayout ll = new LinearLayout(act);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.addView(addTextView(act, m_title), m_lp_textview);
		ll.addView(addRadioGroup(act), m_lp_rg);
		layout.addView(ll);
	}

	@SuppressWarnings("deprecation")
	private RadioGroup addRadioGroup(Activity act) {
		m_rgp = new RadioGroup(act);
		// Recreated on each call, so after a second add the listener and getValue see only the
		// newest buttons.
		m_rbs = new RadioButton[m_keys.length];
		LinearLayout ll = new LinearLayout(act);
		for (int i = 0; i < m_keys.length; i++) {
			m_rbs[i] = new RadioButton(act);
			// The tag carries the JSON key, which getValue writes into the element.
			m_rbs[i].setTag(m_keys[i]);
			m_rbs[i].setText(m_values[i]);
			m_rbs[i].setOnClickListener(lradioclick);
			// All buttons go into one horizontal LinearLayout with no wrapping, so every option
			// shares a single row.
			ll.addView(m_rbs[i], m_lp_radio);
		}
		// The group's only direct child is this inner layout, not the buttons themselves.
		m_rgp.addView(ll);
		return m_rgp;
	}

	// The buttons sit in a nested layout, so the group cannot keep them exclusive itself.
	class RadioClickListener implements View.OnClickListener{
		/**
		 * Checks the button that was clicked and unchecks all the others, matching it by equals
		 * against each entry of m_rbs.
		 */
		public void onClick(View v) {
			for (int i = 0; i < m_rbs.length; i++) {
				if(v.equals(m_rbs[i])){
					m_rbs[i].setChecked(true);
				}else{
					m_rbs[i].setChecked(false);
				}
			}
		}
	}
	
	private TextView addTextView(Activity act, String text) {
		TextView tv = new TextView(act);
		tv.setText(text);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		return tv;
	}

	@Override
	public void setValue() {
		
	}

	@Override
	public Element getValue() {
		// m_rbs is created only in addRadioGroup, so calling this before add throws a
		// NullPointerException. The checked button's key replaces "value"; "" when none is checked.
		String key = "";
		// The first checked button wins; the click listener allows at most one.
		for (int i = 0; i < m_rbs.length; i++) {
			if(m_rbs[i].isChecked()){
				key = m_rbs[i].getTag().toString();
				break;
			}
		}
		// changeOriginal receives the element before "value" is overwritten, so it sees the
		// attribute's previous content.
		changeOriginal(m_item);
		m_item.setAttributeValue("value", key);
		return m_item;
	}
	@Override
	public Element getInfoValue() {
		// Unlike getValue, this returns the element without writing the current selection into it.
		return m_item;
	}
	
	@Override
	public String getDetailItem(Context context) {
		return "";
	}

	@Override
	public String getCalcValue(String column) {
		if(column.equals(metadata_column_code)){
			return "";
		}else{
			return null;
		}
	}

	@Override
	public String getErrorInfo() {
		return m_errorinfo;
	}
	
	@Override
	public boolean isNull() {
		// Always true, even when a button is checked.
		return true;
	}

	@Override
	public void setValue(String value) {
	}

	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {
		return false;
	}
	
	@Override
	public String getShowInfo() {
		return "";
	}

	@Override
	public String check(Context context) {
		return null;
	}
	
	@Override
	public void clearWidgetValue() {
	}
}
