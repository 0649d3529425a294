/*
 * Turns the element's "value" JSON into a title and a set of labelled check boxes, and shows them
 * below one another in the layout it is given. The constructor parses the JSON into a title and
 * two parallel key/label arrays. add then draws the title row and passes the same arrays to
 * addCheckBox, which lays the boxes out three to a row. The boxes' checked states are never read
 * back: getValue and getInfoValue return the element as given, and isNull always reports true.
 */
package com.talnodex.customwidget.select;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.Iterator;

import org.dom4j.Element;

public class TsCheckBox extends AbstractWidget {

	/**
	 * Built by addCheckBox with one box per key, in key order, so it stays null until add runs.
	 */
	private CheckBox[] m_chkboxes;
	/**
	 * Index i here and in m_values describe the same entry: its JSON key and its label.
	 */
	private String[] m_keys = new String[0];
	private String[] m_values = new String[0];
	private String m_title = "";
	private LinearLayout.LayoutParams m_lp_textview = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams m_lp_checkbox;

	public TsCheckBox(Element item) {
		super(item);
		// The title row has a fixed height of 32 pixels; its width is set later, in add.
		m_lp_textview.height = 32;
		m_lp_checkbox = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// If parsing fails, the exception is caught below, and fields that were not yet replaced
		// keep their empty defaults.
		String value = m_item.attributeValue("value");
		try {
			JSONObject json = new JSONObject(value);
			m_title = json.getString("text");
			JSONObject jsonvalues = json.getJSONObject("values");
			// The arrays are sized to the number of entries, so the loop fills every slot exactly
			// once.
			int vallen = jsonvalues.length();
			m_keys = new String[vallen];
			m_values = new String[vallen];
			Iterator keys = jsonvalues.keys();
			int i = 0;
			// Entries are stored in whatever order keys() yields them, and the boxes later appear
			// in that order.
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
		// The title takes 30% of the screen width, e.g. 720 px gives 216 px.
		m_lp_textview.width = width*3/10;
		LinearLayout ll = new LinearLayout(act);
		ll.addView(addTextView(act, m_title), m_lp_textview);
		layout.addView(ll);
		addCheckBox(act, layout);
	}

	private void addCheckBox(Activity act, LinearLayout layout) {
		LinearLayout ll = new LinearLayout(act);
		LinearLayout llchk = new LinearLayout(act);
		llchk.setOrientation(LinearLayout.HORIZONTAL);
		// A new array is made on each call, so calling add again points m_chkboxes at the newest
		// boxes.
		m_chkboxes = new CheckBox[m_keys.length];
		int count = 0;
		for (int i = 0; i < m_keys.length; i++) {
			m_chkboxes[i] = new CheckBox(act);
			m_chkboxes[i].setTag(m_keys[i]);
			m_chkboxes[i].setText(m_values[i]+"  ");
			m_chkboxes[i].setBackgroundResource(R.drawable.check_bg);
			// With the button drawable removed, the box's look comes only from the check_bg
			// background.
			m_chkboxes[i].setButtonDrawable(null);
			llchk.addView(m_chkboxes[i], m_lp_checkbox);
			count++;
			// three check boxes per row
			if (3 == count) {
				ll.addView(llchk);
				layout.addView(ll);
				ll = new LinearLayout(act);
				llchk = new LinearLayout(act);
				llchk.setOrientation(LinearLayout.HORIZONTAL);
				count = 0;
			}
		}
		// Adds a final, partly filled row. With 0 keys, or a multiple of 3, count is 0 here and no
		// empty row is added.
		if(count > 0){
			ll.addView(llchk);
			layout.addView(ll);
		}
	}

	private View addTextView(Activity act, String text) {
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
		// The element comes back unchanged; the checked boxes are not written into it.
		return m_item;
	}
	@Override
	public Element getInfoValue() {
		return m_item;
	}
	
	@Override
	public String getDetailItem(Context context) {
		return "";
	}

	@Override
	public String getCalcValue(String column) {
		// Returns "" for the metadata column and null for any other column.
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
		// Always true, whatever boxes are checked.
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
