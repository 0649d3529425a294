/*
 * Shows one labelled check box whose state is stored as "1" or "0" on the element. add builds an
 * editable view, with its label taken from the "value" JSON. detailAdd builds a disabled view from
 * "original" and from a saved "infoValue" or "text" flag. setValue restores the box from
 * "original". getValue writes the state into the element itself, while getInfoValue writes it into
 * a copy. Most methods use m_chkbox, which add or detailAdd must create first.
 */
package com.talnodex.customwidget.select;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import org.dom4j.Element;

public class TsSelectBox extends AbstractWidget {

	private LinearLayout m_ll_ctrl = null;
	private TextView m_tv;
	private CheckBox m_chkbox;
	private String m_text = "";

	public TsSelectBox(Element item) {
		super(item);
		// Sets the inherited m_isRowCtrl flag for every instance.
		m_isRowCtrl = true;
	}

	@Override
	public void add(Activity act, LinearLayout layout) {
		// Each call inflates a fresh layout and replaces the earlier view references.
		m_ll_ctrl = (LinearLayout) View.inflate(act, R.layout.tsctrl_tsselectbox, null);
		m_tv = (TextView) m_ll_ctrl.findViewById(R.id.tsselectbox_textview);
		m_chkbox = (CheckBox) m_ll_ctrl.findViewById(R.id.tsselectbox_chkbox);
		// If the JSON cannot be parsed, m_text keeps its previous content, which is "" on the
		// first call.
		String value = m_item.attributeValue("value");
		try {
			JSONObject json = new JSONObject(value);
			m_text = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_tv.setText(m_text);

		m_chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		// clicking the label toggles the check box
		m_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_chkbox.setChecked(!m_chkbox.isChecked());
			}
		});
		layout.addView(m_ll_ctrl);
	}

	public void setLayoutBackgroudColor(boolean isChecked){
		
	}
	
	@Override
	public void setValue() {
		String value = m_item.attributeValue("original");
		// Only "1" checks the box and any other non-empty value unchecks it. A null or "" value
		// leaves the box as it was.
		if (value != null && !value.equals("")) {
			if (value.equals("1")) {
				m_chkbox.setChecked(true);
			} else {
				m_chkbox.setChecked(false);
			}
		}
	}

	@Override
	public Element getValue() {
		// The state is encoded as "1" for checked and "0" for unchecked.
		String checked = "0";
		if(m_chkbox.isChecked()){
			checked = "1";
		}
		changeOriginal(m_item);
		m_item.setAttributeValue("value", checked);
		return m_item;
	}
	@Override
	public Element getInfoValue() {
		// Works on a copy, so m_item is left untouched; the copy carries the flag in both "value"
		// and "infoValue".
		Element ele = m_item.createCopy();
		changeOriginal(ele);
		String checked = "0";
		if(m_chkbox.isChecked()){
			checked = "1";
		}
		ele.setAttributeValue("value", checked);
		ele.addAttribute("infoValue", checked);
		return ele;
	}

	@Override
	public String getDetailItem(Context context) {
		return "";
	}

	@Override
	public String getCalcValue(String column) {
		if(column.equals(metadata_column_code)){
			// Reports the live state for the metadata column; any other column gets null.
			return m_chkbox.isChecked()?"1":"0";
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
		return true;
	}

	@Override
	public void setValue(String value) {
	}

	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {
		m_ll_ctrl = (LinearLayout) View.inflate(act, R.layout.tsctrl_tsselectbox_detail, null);
		m_tv = (TextView) m_ll_ctrl.findViewById(R.id.tsselectbox_textview);
		m_chkbox = (CheckBox) m_ll_ctrl.findViewById(R.id.tsselectbox_chkbox);
		// The detail view takes its label from the "original" JSON, not from "value" as add does.
		String original = m_item.attributeValue("original");
		try {
			JSONObject json = new JSONObject(original);
			m_text = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_tv.setText(m_text);
		m_chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		// the saved state comes from "infoValue", falling back to "text"
		String value = "";
		if(m_item.attribute("infoValue")!=null){
			value = m_item.attributeValue("infoValue");
			// A present attribute whose value is anything other than "1" leaves the box unchecked.
			if (value != null && value.equals("1")) {
				m_chkbox.setChecked(true);
			}else{
				m_chkbox.setChecked(false);
			}
		}else if(m_item.attribute("text")!=null){
			value = m_item.attributeValue("text");
			if (value != null && value.equals("1")) {
				m_chkbox.setChecked(true);
			}else{
				m_chkbox.setChecked(false);
			}
		}
		// The box is disabled, so the detail view only displays the saved state.
		m_chkbox.setEnabled(false);
		// The view is shown only when a non-empty flag was found. For example, infoValue="0" shows
		// an unchecked box and returns true, while having neither attribute adds nothing and
		// returns false.
		if(!TextUtils.isEmpty(value)){
			layout.addView(m_ll_ctrl);
			return true;
		}
		return false;
	}
	
	class LayoutClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (m_chkbox.isChecked()) {
				m_chkbox.setChecked(false);
				setLayoutBackgroudColor(false);
			} else {
				m_chkbox.setChecked(true);
				setLayoutBackgroudColor(true);
			}
		}
	}

	@Override
	public String getShowInfo() {
		// Returns the label when the box is checked and "" otherwise.
		return m_chkbox.isChecked()?m_text:"";
	}

	@Override
	public String check(Context context) {
		return null;
	}
	
	@Override
	public void clearWidgetValue() {
		// The null check lets this run before add or detailAdd has created the box.
		if(m_chkbox!=null){
			m_chkbox.setChecked(false);
		}
	}
}
