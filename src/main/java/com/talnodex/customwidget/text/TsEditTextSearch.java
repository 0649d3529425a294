/*
 * A database-backed lookup field. The constructor splits the XML item's "table.column" source into
 * a table and a column. Typing in the AutoCompleteTextView queries ControlParams for matching
 * names to fill the dropdown, and tapping the right edge of the box opens a single-choice dialog
 * of full search results. Either way a pick stores the row key in m_selkey, and updateShowItem
 * uses that key to fill one read-only row per cascade field. getValue, check and isNull read
 * m_selkey, while the visible text only feeds display and calc values; add must run before
 * anything that touches m_edit, m_act or tvMsg.
 */
package com.talnodex.customwidget.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.convertible.CarameCallBack;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.widget.MyArrayAdapter;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.util.db.ControlParams;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

public class TsEditTextSearch extends AbstractWidget implements AlertDialogWidget.OnSelectListener{
	
	private TextView m_textview;
	private CarameCallBack m_act;
	private String m_text = "";
	private AutoCompleteTextView m_edit;
	private int mSelectedItem = 0;
	
	/**
	 * Maps display name to row key for the full search; showList fills it and onSelect looks the
	 * picked name up here.
	 */
	LinkedHashMap<String, String> m_search_result = new LinkedHashMap<String, String>();
	/**
	 * Maps display name to row key for the dropdown; autoList holds the same names in the map's
	 * insertion order, so a dropdown position maps back to a key.
	 */
	LinkedHashMap<String, String> m_auto_result = new LinkedHashMap<String, String>();
	private String[] autoList = null;
	
	private String m_db_table = "";
	private String m_db_col = "";
	private String m_selkey = "";
	
	private TextView[] tvMsg;
	private AlertDialog mDialog = null;
	
	//表字段名
	private String[] name;
	//表字段对应的数据库字段名
	private String[] msgTablecol;
	
	/**
	 * Names shown in the dialog, in the order of m_search_result; the position onSelect receives
	 * indexes this list.
	 */
	List strList = new ArrayList();
	
	/**
	 * Extra condition passed to both the autocomplete and the full search query; it stays empty
	 * when the item has no such attribute.
	 */
	private String constraintCondition = "";
	
	public TsEditTextSearch(Element item) {
		super(item);
		m_isRowCtrl = true;
		// With no dot in the source code, table and column both stay empty.
		String[] temp = m_item.attributeValue("source_metadata_column_code").split("\\.");
		if(temp.length > 1){
			m_db_table = temp[0];
			m_db_col = temp[1];
		}
		String strName = m_item.attributeValue("casCadeShowFieldDisplayNames");
		if(!TextUtils.isEmpty(strName)){
			name = strName.split("\\,");
		}
		
		String strMsg = m_item.attributeValue("casCadeShowFields");
		if(!TextUtils.isEmpty(strMsg)){
			msgTablecol = strMsg.split("\\,");
		}
	
		// The table name is remapped here, before any query runs, so every lookup for this source
		// reads the customer table.
		if(m_db_table.equals("v30_md_distributor")){
			m_db_table = "v30_md_customer";
		}
		
		if(m_item.attribute("constraintCondition") != null){
			constraintCondition = m_item.attributeValue("constraintCondition");
		}
	}

	/**
	 * Builds a read-only row. The title comes from the "text" key of the "original" JSON. The
	 * content prefers "infoValue", which is already display text; otherwise the stored "text" key
	 * is resolved to a name through getSelName. The row is added and true returned only when that
	 * text is non-empty.
	 */
	@Override
	public boolean detailAdd(Activity act, LinearLayout l){
		LinearLayout ctrl = (LinearLayout)View.inflate(act, R.layout.detail_tstextview, null);
		String original = m_item.attributeValue("original");
		try {
			m_text = new JSONObject(original).getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((TextView)ctrl.findViewById(R.id.tstextview_title)).setText(m_text);
		String text = "";
		if(m_item.attribute("infoValue") != null){
			text = m_item.attributeValue("infoValue");
			if(text != null){
				((TextView)ctrl.findViewById(R.id.tstextview_content)).setText(text);
			}
		}else if(m_item.attribute("text") != null){
			text = m_item.attributeValue("text");
			ControlParams cp = new ControlParams(act);	
			if(text != null){
				((TextView)ctrl.findViewById(R.id.tstextview_content)).setText(cp.getSelName(m_db_table, m_db_col, text));
				}
		}
		
		if(!TextUtils.isEmpty(text)){
			l.addView(ctrl);
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void add(Activity act, LinearLayout l) {
		LinearLayout ctrl = (LinearLayout)View.inflate(act, R.layout.tsctrl_tsedittextsearch, null);
		l.addView(ctrl);
		m_act = (CarameCallBack) act;
		m_edit = (AutoCompleteTextView) ctrl.findViewById(R.id.tsets_edit);
		
		// With a threshold of 1, suggestions appear after the first typed character.
		m_edit.setThreshold(1);
		//点击DropDown 触发编辑框的OnClick事件
		m_edit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isClick = false;
				
				if(event.getAction() == MotionEvent.ACTION_UP){
					// A touch counts as a click only inside the right padding strip. For example,
					// with width 300, total right padding 40 and right padding 8, x must fall
					// between 252 and 300. Returning false for other touches leaves normal editing
					// to the view.
					if(event.getX() > m_edit.getWidth()-m_edit.getTotalPaddingRight() - m_edit.getPaddingRight() && event.getX() < m_edit.getWidth()){
						isClick = true;
					}
					if(isClick){
						showList();
					}
				}
				return isClick;
			}
		});
		
		m_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// While the view is writing a chosen suggestion into the box, only the cascade
				// rows are refreshed; any other edit re-runs the autocomplete query with the new
				// text.
				if(m_edit.isPerformingCompletion()){
					updateShowItem();
				} else {
					showAutoComplext(s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		m_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is checked against the map's current size, because each keystroke
				// replaces the map with a new query result.
				if(m_auto_result.size() > position){
					m_selkey = m_auto_result.get(autoList[position]);
					updateShowItem();
				}
			}
		});
		// The label text comes from the "text" key of the "value" attribute's JSON.
		String value = m_item.attributeValue("value");
		try {
			m_text = new JSONObject(value).getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		m_textview = (TextView) ctrl.findViewById(R.id.tsets_textview);
		m_textview.setText(m_text);
		
		// Adds one cascade row per display name, each starting empty. tvMsg follows the order of
		// name, and updateShowItem fills it in the order of msgTablecol.
		if(name != null){
			tvMsg = new TextView[name.length];
			for(int i=0; i<tvMsg.length; i++){
				addItem(act, ctrl, name[i], "", i);
			}
		}
	}
	
	private void addItem(Activity act, LinearLayout l, String name, String msg, int index) {
		LinearLayout ctrl = (LinearLayout)View.inflate(act, R.layout.echo_tstextview, null);
		((TextView)ctrl.findViewById(R.id.tstextview_title)).setText(name);
		tvMsg[index] = (TextView)ctrl.findViewById(R.id.tstextview_content);
		tvMsg[index].setText(msg);
		l.addView(ctrl);
	}
	
	/**
	 * Runs on every non-completion text change. It queries matches for the current text, copies
	 * the map's keys into autoList and installs a new adapter over them.
	 */
	private void showAutoComplext(String string) {		
		ControlParams cp = new ControlParams(m_act);
		m_auto_result = cp.getAutoSearch(m_db_table, m_db_col, string, constraintCondition);
		cp.finish();
		
		Set<String> keys = m_auto_result.keySet();
		autoList = new String[m_auto_result.size()];
		int i = 0;
		for(String key : keys){
			autoList[i++] = key;
		}
		if(autoList != null && autoList.length >= 0){
			MyArrayAdapter<String> arrayAdapter = new MyArrayAdapter<String> 
				(m_act, R.layout.autoedittext_item_layout, autoList);
			m_edit.setAdapter(arrayAdapter);
		}
		
		// Typing alone never sets m_selkey. Only emptying the box clears the selection and blanks
		// the cascade rows.
		if("".equals(string)){
			m_selkey = "";
			updateShowItem();
		}
	}
	
	@SuppressLint("NewApi")
	private void showList(){
		// A second dialog is not opened while one is showing. The current box text is used as the
		// search filter, and mSelectedItem is reset so the first entry is preselected.
		if(mDialog == null || !mDialog.isShowing()){
			ControlParams cp = new ControlParams(m_act);
			m_search_result = cp.getSearchResult(m_db_table, m_db_col, m_edit.getText().toString(), constraintCondition);
			cp.finish();
			
			Set<String> keys = m_search_result.keySet();
			
			if(strList.size() > 0){
				strList.clear();
			}
			for(String key : keys){
				strList.add(key);
			}
			mSelectedItem = 0;
		// When the activity is embedded in a parent activity, the dialog is built on the parent.
		AlertDialogWidget.getInstance(m_act.getParent() == null ? m_act : m_act.getParent())
				.showSingleAlert("请选择：", mSelectedItem, strList, this);
		}
		
	}

	@Override
	public void onSelect(int position) {
		mSelectedItem = position;
		if(m_search_result.size() > mSelectedItem){
			m_selkey = m_search_result.get(strList.get(mSelectedItem));
			m_edit.setText(strList.get(mSelectedItem).toString());
			updateShowItem();
			m_act.notifyWatchers(m_selkey);
		}
	}
	
	/**
	 * Each msgTablecol entry is "table.column", and only the column part is kept; for example
	 * "t.a,t.b" gives {"a","b"}. getSelName returns one value per column for the row keyed by
	 * m_selkey, and msg[i] goes into tvMsg[i].
	 */
	private void updateShowItem() {
		ControlParams cp = new ControlParams(m_act);
		System.out.println(msgTablecol);
		if(msgTablecol != null){
			String[] col = new String[msgTablecol.length];
			for(int i=0; i<msgTablecol.length; i++){
				col[i] = msgTablecol[i].split("\\.")[1];
			}
			String[] msg = cp.getSelName(m_db_table, col, m_selkey);
				for(int i=0; i<tvMsg.length; i++){
					tvMsg[i].setText(msg[i]);
				}
			cp.finish();
		}
		
	}

	@Override
	public Element getValue() {
		// Writes the selected key, not the display name, into "value"; it is empty when nothing
		// was picked.
		changeOriginal(m_item);
		m_item.setAttributeValue("value", m_selkey);
		return m_item;
	}

	@Override
	public String getShowInfo() {
		return m_text + "  " + m_edit.getText().toString();
	}

	@Override
	public String getErrorInfo() {
		return m_errorinfo;
	}

	@Override
	public String getCalcValue(String code) {
		// Returns the visible text only for this widget's own column code, and null for any other
		// code.
		return code.equals(metadata_column_code) ? m_edit.getText().toString() : null;
	}
	
	@Override
	public void clearWidgetValue() {
		m_selkey = "";
		m_edit.setText("");
	}

	@Override
	public String check(Context act) {
		// The rule is enforced only when the validation JSON has a non-null "notnull" entry. In
		// that case an empty key returns the label with an empty-value message. JSON that fails to
		// parse counts as passing.
		String validation = m_item.attributeValue("validation");
		if(validation != null && !"".equals(validation)){
			JSONObject json;
			try {
				json = new JSONObject(validation);
				if(!json.isNull("notnull")){				
					if ("".equals(m_selkey)) {
						return m_text + " 不允许为空";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public String getDetailItem(Context act) {
		String original = m_item.attributeValue("original");
		String item = "";
		try {
			m_text = new JSONObject(original).getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The stored key is resolved to its name. A full-width colon is added only when the label
		// lacks one, so the label "Name" gives "Name：<resolved>\n"; a missing value gives "".
		String text = m_item.attributeValue("value");
		
		ControlParams cp = new ControlParams(act);		
		if(text != null){
			if(m_text.contains("：")){
				item = m_text + cp.getSelName(m_db_table, m_db_col, text) + "\n";				
			}else{
				item = m_text + "：" + cp.getSelName(m_db_table, m_db_col, text) + "\n";				
			}
		}
		
		return item;
	}

	@Override
	public void setValue() {
		// Here the "original" attribute is taken as a row key, and its resolved name is shown in
		// the box.
		String value = m_item.attributeValue("original");
		if(value != null && !value.equals("")){
			ControlParams cp = new ControlParams(m_act);
			m_selkey = value;
			m_edit.setText(cp.getSelName(m_db_table, m_db_col, value));
			updateShowItem();
		}
	}

	@Override
	public Element getInfoValue() {
		// Works on a copy, so m_item is unchanged. It adds "infoValue" with the visible text,
		// which detailAdd later shows in preference to resolving a key.
		Element ele = m_item.createCopy();
		changeOriginal(ele);
		ele.setAttributeValue("value", m_selkey);
		ele.addAttribute("infoValue", m_edit.getText().toString());
		return ele;
	}

	@Override
	public void setValue(String value) {
		if(value != null && !value.equals("")){
			ControlParams cp = new ControlParams(m_act);
			m_selkey = value;
			// The threshold is raised around the programmatic setText so the text change does not
			// pop up the dropdown. It is set back to 1 afterwards, and the cursor is moved to the
			// end of the name.
			m_edit.setThreshold(200);
			String name = cp.getSelName(m_db_table, m_db_col, value);
			m_edit.setText(name);
			m_edit.setSelection(name.length());
			m_edit.setThreshold(1);
			updateShowItem();
		}
	}

	@Override
	public boolean isNull() {
		// Based on the key, so text typed without picking a match still counts as empty.
		return "".equals(m_selkey);
	}


}
