/*
 * A title row with a tappable area; it holds no value the user enters. The constructor splits the
 * "table.column" source code. getValue fills "value" from preference cache entries keyed by the
 * current user id, but only for two specific column codes. getDetailItem resolves a customer code
 * back to its name. Tapping runs check and shows an alert only when check returns a message.
 */
package com.talnodex.customwidget.text;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.util.db.ControlParams;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import org.dom4j.Element;

public class TsRightIconTextView extends AbstractWidget{
	
	private Context m_context = null;
	private Activity m_activity = null;
	private String m_db_table = "";
	private String m_db_col = "";
	private TextView m_tv_title;
	
	public TsRightIconTextView(Element item) {
		super(item);
		m_isRowCtrl = true;
		// With no dot in the source code, table and column stay empty and no name lookup can
		// resolve.
		String[] temp = m_item.attributeValue("source_metadata_column_code").split("\\.");
		if(temp.length > 1){
			m_db_table = temp[0];
			m_db_col = temp[1];
		}
	}

	@Override
	public boolean detailAdd(Activity act, LinearLayout l){
		LinearLayout ctrl  = (LinearLayout)View.inflate(act, R.layout.detail_tstextview, null);
		m_context = act.getApplicationContext();
		m_tv_title = (TextView) ctrl.findViewById(R.id.tstextview_title);
		String original = m_item.attributeValue("original");
		if(original != null){
			String text = "";
			try {
				text = new JSONObject(original).getString("text");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			m_tv_title.setText(text);
			l.addView(ctrl);
		}
		
		// The result is false in every case, whether or not the title row was added.
		return false;
	}
	
	@Override
	public void add(final Activity act, LinearLayout l) {
		
		m_context = act.getApplicationContext();
		m_activity = act;
		
		LinearLayout ctrl = (LinearLayout)View.inflate(act, R.layout.tsctrl_tsrighticontext, null);
		m_tv_title = (TextView) ctrl.findViewById(R.id.tstextview_title);
		String value = m_item.attributeValue("value");
		String text = "";
		try {
			JSONObject json = new JSONObject(value);
			text = json.getString("text");
			json.getString("var");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_tv_title.setText(text);
		ctrl.findViewById(R.id.ts_cus_layout).setOnClickListener(new DetailClickListener());
		
		l.addView(ctrl);
	}

	@Override
	public Element getValue() {
		changeOriginal(m_item);
		// The cache key is the cached user id plus a fixed suffix; a user id "42" reads
		// "42_v30_md_customer_code". The second branch tests "metadata_column_code" rather than
		// the source code. When neither branch matches, "value" is left as it was.
		if("v30_md_customer.name".equals(m_item.attributeValue("source_metadata_column_code"))){
			SharedPreferenceTools sharedPreference = SharedPreferenceTools.getInstance(m_context);
			String user_id = sharedPreference.getCache("id");
			String value = sharedPreference.getCache(user_id+"_v30_md_customer_code");
			m_item.setAttributeValue("value", value);
		}else if("v30_bd_promotion.code".equals(m_item.attributeValue("metadata_column_code"))){
			SharedPreferenceTools sharedPreference = SharedPreferenceTools.getInstance(m_context);
			String user_id = sharedPreference.getCache("id");
			String value = sharedPreference.getCache(user_id+"_v30_bd_promotion_code");
			m_item.setAttributeValue("value", value);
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
		return code.equals(metadata_column_code) ? "" : null;
	}

	@Override
	public void clearWidgetValue() {
	}

	@Override
	public String check(Context act) { 
		return null;
	}

	@Override
	public String getDetailItem(Context act) {

		String original = m_item.attributeValue("original");
		if(original == null){
			return "";
		}
		
		String text = "";
		try {
			text = new JSONObject(original).getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String value = m_item.attributeValue("value");
		// Only the customer-name source is translated from code to name; other values are printed
		// as stored, and an empty or missing value yields "".
		if("v30_md_customer.name".equals(m_item.attributeValue("source_metadata_column_code"))){
			ControlParams cp = new ControlParams(act);
			value = cp.getSelName(m_db_table, m_db_col, value);
		}
		return value != null && !value.equals("") ? text+value+"\n" : "";
	}

	@Override
	public void setValue() {
		m_item.attributeValue("original");
	}

	@Override
	public Element getInfoValue() {
		Element ele = m_item.createCopy();
		changeOriginal(ele);
		return ele;
	}

	@Override
	public void setValue(String value) {
	}

	@Override
	public boolean isNull() {
		// The widget always reports itself as empty.
		return true;
	}
	
	/**
	 * Runs check when the row is tapped and shows any message it returns in an alert built on the
	 * stored activity.
	 */
	class DetailClickListener implements android.view.View.OnClickListener{

 		@Override
 		public void onClick(View arg0) {
 			String error = check(m_activity);
			if(error != null) {
				AlertDialogWidget.getInstance(m_activity).createAlertDialog("", error.toString());
			}
 		}
 	}

}
