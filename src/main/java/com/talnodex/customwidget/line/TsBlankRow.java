/*
 * A form row that takes no input and only adds vertical spacing to the layout. add reads an
 * optional "high" entry from the JSON in the element's "value" attribute, falling back to 10
 * pixels. It sizes a blank View to the screen width divided by m_zone, wraps it in a horizontal
 * LinearLayout and appends that to the given layout. The data methods hand back the element
 * unchanged or empty results, and isNull reports true.
 */
package com.talnodex.customwidget.line;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import org.dom4j.Element;

public class TsBlankRow extends AbstractWidget {

	private View m_lineview;
	private LinearLayout.LayoutParams m_lp;

	public TsBlankRow(Element item) {
		super(item);
		m_isRowCtrl = true;
		// The params are created once here, and add overwrites both width and height before using
		// them.
		m_lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void add(Activity act, LinearLayout layout) {
		// The default of 10 stays when the attribute is absent, when it has no "high" key, or when
		// the JSON fails to parse (the exception is only printed).
		int high = 10;
		String value = m_item.attributeValue("value");
		if(value != null)
		  try {
			JSONObject jo = new JSONObject(value);
			if(!jo.isNull("high")) {
				high = Integer.parseInt(jo.getString("high"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Integer division, e.g. a 1080 px wide screen with m_zone 2 gives 540 px.
		m_lp.width = DeviceInfo.getWidthPixels(act) / m_zone;
		m_lp.height = high;
		LinearLayout ll = new LinearLayout(act);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		m_lineview = new View(act);
		ll.addView(m_lineview, m_lp);
		layout.addView(ll);
	}

	@Override
	public Element getValue() {
		return m_item;
	}

	@Override
	public String getShowInfo() {
		return "";
	}

	@Override
	public String getErrorInfo() {
		return m_errorinfo;
	}

	@Override
	public String getCalcValue(String code) {
		// Returns an empty string for this widget's own column code and null otherwise, so callers
		// can tell the two apart; a null code throws.
		if(code.equals(metadata_column_code))
			return "";
		else
			return null;
	}

	@Override
	public void clearWidgetValue() {
	}

	@Override
	public String check(Context context) {
		return null;
	}

	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {
		return false;
	}

	@Override
	public String getDetailItem(Context context) {
		return "";
	}

	@Override
	public void setValue() {
	}

	@Override
	public Element getInfoValue() {
		return m_item;
	}

	@Override
	public void setValue(String value) {
	}

	@Override
	public boolean isNull() {
		return true;
	}
}
