/*
 * A widget that contributes nothing to the form. add leaves the layout untouched and getValue and
 * getInfoValue return the backing element as is. getCalcValue gives an empty string only for the
 * widget's own column code, and isNull reports true.
 */
package com.talnodex.customwidget.line;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talnodex.customwidget.AbstractWidget;

import org.dom4j.Element;

public class TsLine extends AbstractWidget {

	private View m_lineview;
	private LinearLayout.LayoutParams m_lp;

	public TsLine(Element item) {
		// Unlike TsBlankRow, this constructor does not set m_isRowCtrl.
		super(item);
		m_lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void add(Activity act, LinearLayout layout) {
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
		// An empty string answers for this widget's own column, and null means the code belongs to
		// some other widget.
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
