/*
 * Renders one form item described by an XML element as a title and content row, either read-only
 * through detailAdd or as an input row through add, and writes the shown value back into the
 * element. The title comes from the "text" key of a JSON attribute ("original" for detail, "value"
 * for input). The content comes from element attributes, from a cache entry keyed by the cached
 * "id" plus a variable, or from a ControlParams lookup when the source column is the customer
 * name. getValue and getInfoValue replace the shown text with cached codes for customer-name and
 * promotion-code items. add or detailAdd must run before the other methods, because they create
 * the text views and keep the application context that the later lookups use.
 */
package com.talnodex.customwidget.text;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.util.db.ControlParams;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import org.dom4j.Element;

public class TsTextView extends AbstractWidget {

	/**
	 * Cache variable name taken from the "var" key in add; it stays empty when the JSON has no
	 * such key or fails to parse.
	 */
	private String key_Var;
	private TextView m_tv_title;
	private TextView m_tv_content;
	/**
	 * Non-empty "original" attribute saved by setValue; when set, getInfoValue uses it as the
	 * value instead of any cached code or shown text.
	 */
	private String key_Value = "";
	private String m_db_table = "";
	private String m_db_col = "";
	
	private Context context;
	 
	public String getKey_Var() {
		return key_Var;
	}

	public void setKey_Var(String key_Var) {
		this.key_Var = key_Var;
	}
	
	public TextView getM_tv_content() {
		return m_tv_content;
	}

	public void setM_tv_content(TextView m_tv_content) {
		this.m_tv_content = m_tv_content;
	}

	public TsTextView(Element item) {
		super(item);
		
		m_isRowCtrl = true;
		
		String tableCol = "";
		tableCol = m_item.attributeValue("source_metadata_column_code", "");
		// Splits on a literal dot, e.g. "v30_md_customer.name" gives table "v30_md_customer" and
		// column "name"; without a dot both stay empty, and parts after the second are ignored.
		String[] temp = tableCol.split("\\.");
		if (temp.length > 1){
			m_db_table = temp[0];
			m_db_col = temp[1];
		}
	}

	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {
		boolean flag = false;
		LinearLayout ctrl = (LinearLayout) View.inflate(act, R.layout.detail_tstextview, null);
		context = act.getApplicationContext();
		m_tv_title = (TextView)ctrl.findViewById(R.id.tstextview_title);
		m_tv_content = (TextView)ctrl.findViewById(R.id.tstextview_content);
		
		String original = m_item.attributeValue("original");
		if(original == null)
			return flag;
		
		String label = "";
		try {
			JSONObject json = new JSONObject(original);
			label = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_tv_title.setText(label) ;
		// infoValue, which getInfoValue writes with the shown text, takes precedence over the raw
		// "text" attribute.
		if(m_item.attribute("infoValue") != null){
			String info = m_item.attributeValue("infoValue");
			if(info != null){ 
			  m_tv_content.setText(info);
			}
		}else if(m_item.attribute("text") != null){
			// 处理客户名称
			String value = m_item.attributeValue("text");
			if(value != null){
				if ("v30_md_customer.name".equals(m_item.attributeValue("source_metadata_column_code"))){
					ControlParams cp = new ControlParams(act);
					value = cp.getSelName(m_db_table, m_db_col, value);
				}
				if(value != null){
					m_tv_content.setText(value);
				}
			}
		}
		// The row is attached only when a title was parsed, so a missing or malformed JSON title
		// leaves the layout unchanged and the method returns false.
		if (!TextUtils.isEmpty(label)) {
			layout.addView(ctrl);
			flag = true;
		}
		
		return flag;
	}
	
	@Override
	public void add(Activity act, LinearLayout layout) {
		LinearLayout ctrl = (LinearLayout) View.inflate(act, R.layout.tsctrl_tstextview, null);
		context = act.getApplicationContext();
		m_tv_title = (TextView)ctrl.findViewById(R.id.tstextview_title);
		m_tv_content = (TextView)ctrl.findViewById(R.id.tstextview_content);
		
		String value = m_item.attributeValue("value");
		String label = "";
		String var = "";
		
		try {
			JSONObject json = new JSONObject(value);
			label = json.getString("text");
			var = json.getString("var");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_tv_title.setText(label) ;
		// The cache key is the cached "id" joined to var with an underscore, e.g. id "12" and var
		// "addr" read the entry "12_addr".
		if (!var.equals("")) {
			SharedPreferenceTools sharedPreference = SharedPreferenceTools
					.getInstance(context);
			// 缓存中获取
			String gpsAdree = sharedPreference.getCache(sharedPreference
					.getCache("id") + "_" + var);
			m_tv_content.setText(gpsAdree);
		} else {
			m_tv_content.setText("");
		}
		setKey_Var(var);
		layout.addView(ctrl);
	}
	
	@Override
	public Element getValue() {
		// context is assigned only in add or detailAdd, so one of them must have run before the
		// cache lookups below.
		changeOriginal(m_item);
		// 客户名称值特殊处理
		if("v30_md_customer.name".equals(m_item.attributeValue("source_metadata_column_code"))){
			SharedPreferenceTools sharedPreference = SharedPreferenceTools.getInstance(context);
			String gpsAdree = sharedPreference.getCache(sharedPreference.getCache("id") + "_" + "v30_md_customer_code");
			m_item.setAttributeValue("value", gpsAdree);
		} else if ("v30_bd_promotion.code".equals(m_item.attributeValue("metadata_column_code"))) {
			SharedPreferenceTools sharedPreference = SharedPreferenceTools.getInstance(context);
			String gpsAdree = sharedPreference.getCache(sharedPreference.getCache("id") + "_" + "v30_bd_promotion_code");
			m_item.setAttributeValue("value", gpsAdree);
		} else {
			m_item.setAttributeValue("value", m_tv_content.getText().toString());
		}
		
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
		// Returns an empty string for this item's own column code and null for any other code.
		if(code.equals(metadata_column_code)) {
			return "";
		}

		return null;
	}
	
	@Override
	public void clearWidgetValue() {
		m_tv_content.setText("");
	}

	@Override
	public String check(Context context) {
		return null;
	}

	@Override
	public String getDetailItem(Context context) {
		String original = m_item.attributeValue("original");
		if(original == null)
			return "";

		String label = "";
		try {
			JSONObject json = new JSONObject(original);
			label = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String text = m_item.attributeValue("value");
		// 处理客户名称
		if ("v30_md_customer.name".equals(m_item.attributeValue("source_metadata_column_code"))){
			ControlParams cp = new ControlParams(context);
			text = cp.getSelName(m_db_table, m_db_col, text);
		}
		// Joins title and value with no separator and adds a newline, e.g. "Name:" and "Ann" give
		// "Name:Ann\n"; a null or empty value yields an empty string.
		if(text != null && !text.equals(""))
			return  label + text + "\n";
		
		return "";
	}
	
	@Override
	public void setValue() {
		String value = m_item.attributeValue("original");
		if(value!=null&&!"".equals(value)){
			key_Value = value;
		}
		// 处理客户名称
		if ("v30_md_customer.name".equals(m_item.attributeValue("source_metadata_column_code"))){
			ControlParams cp = new ControlParams(context);
			value = cp.getSelName(m_db_table, m_db_col, value);
		}
		if(value != null) {			
			m_tv_content.setText(value);
		}
	}

	@Override
	public void setValue(String value) {

	}
	
	@Override
	public Element getInfoValue() {
		// Works on a copy so m_item keeps its attributes; the added infoValue carries the shown
		// text so that detailAdd can display it later.
		Element ele = m_item.createCopy();
		changeOriginal(ele);
		if(key_Value!=null&&!"".equals(key_Value)){
			ele.setAttributeValue("value", key_Value);
		}else{
			if("v30_md_customer.name".equals(m_item.attributeValue("source_metadata_column_code"))){
				SharedPreferenceTools sharedPreference = SharedPreferenceTools.getInstance(context);
				String gpsAdree = sharedPreference.getCache(sharedPreference.getCache("id") + "_" + "v30_md_customer_code");
				ele.setAttributeValue("value", gpsAdree);
			} else if ("v30_bd_promotion.code".equals(m_item.attributeValue("metadata_column_code"))) {
				SharedPreferenceTools sharedPreference = SharedPreferenceTools.getInstance(context);
				String gpsAdree = sharedPreference.getCache(sharedPreference.getCache("id") + "_" + "v30_bd_promotion_code");
				ele.setAttributeValue("value", gpsAdree);
			} else {
				ele.setAttributeValue("value", m_tv_content.getText().toString());
			}
		}
		ele.addAttribute("infoValue", m_tv_content.getText().toString());
		return ele;
	}

	@Override
	public boolean isNull() {
		return true;
	}
}
