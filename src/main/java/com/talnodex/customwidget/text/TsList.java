/*
 * A dictionary-backed single-choice field. add loads a name-to-code map for the item's source code
 * through getDictResult and lists the names, and a tap on the field opens a single-choice dialog
 * whose pick returns through onSelect. The chosen display name is kept in m_selKey and converted
 * to its code through m_params only when getValue or getInfoValue writes the XML. add must run
 * first, because list, m_list and m_act are set there.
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
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.util.db.ControlParams;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

public class TsList extends AbstractWidget implements AlertDialogWidget.OnSelectListener{

	private TextView tv;
	private Activity m_act;
	/**
	 * Copy of m_params that maps display name to code; its insertion order decides the order of
	 * names in the dialog.
	 */
	private LinkedHashMap<String, String> m_keyvalue = new LinkedHashMap<String, String>();
	private TextView m_list = null;
	private int selectIndex = 0;
	private String m_text = "";
	private String m_selKey = "";
	
	LinkedHashMap<String, String> m_params = new LinkedHashMap<String, String>();
	private List<String> list = null;
	
	public TsList(Element item) {
		super(item);
		m_isRowCtrl = true;
	}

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
		// "infoValue" is already display text. Otherwise the stored "text" code is translated
		// through the dictionary for this source code.
		if(m_item.attribute("infoValue") != null){
			text = m_item.attributeValue("infoValue");
			if(text != null){
				((TextView)ctrl.findViewById(R.id.tstextview_content)).setText(text);
			}
		}else if(m_item.attribute("text") != null){
			text = m_item.attributeValue("text");
			ControlParams cp = new ControlParams(act);	
			String classname = m_item.attributeValue("source_metadata_column_code");
			if(text != null){
				((TextView)ctrl.findViewById(R.id.tstextview_content)).setText(cp.getDictResult(classname, text));
				}
			cp.finish();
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
		// When the activity is embedded in a parent activity, the row is inflated with the
		// parent's context.
		LinearLayout ctrl = (LinearLayout)View.inflate(act.getParent() == null ? act : act.getParent(), R.layout.tsctrl_tslist, null);
		m_act = act;
		tv = (TextView) ctrl.findViewById(R.id.spinner_textview);
		m_list = (TextView) ctrl.findViewById(R.id.ts_spinner);
		
		String value = m_item.attributeValue("value");
		try {
			m_text = new JSONObject(value).getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tv.setText(m_text);
		String classname = m_item.attributeValue("source_metadata_column_code");
		ControlParams cp = new ControlParams(act);	
		m_params = cp.getDictResult(classname);
		cp.finish();
		Set<String> keys = m_params.keySet();
		for(String key : keys){
			m_keyvalue.put(key, m_params.get(key));
		}
		addList(act);
		l.addView(ctrl);
	}
	
	/**
	 * Fills list with names in map order, so dialog position i is list index i. The field starts
	 * blank, so nothing shows as chosen.
	 */
	private void addList(final Activity act){        
        list = new ArrayList<String>();
        m_list.requestFocus();

		Set<String> keys = m_keyvalue.keySet();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String name = (String) iterator.next();
			list.add(name);
		}
        
        m_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// selectIndex preselects the previous pick, and is 0 until something has been
				// chosen.
				AlertDialogWidget.getInstance(act.getParent() == null ? act : act.getParent())
						.showSingleAlert("请选择", selectIndex, list, TsList.this);
			}
		});
        m_list.setText("");
   }

	@Override
	public void onSelect(int position) {
		// Stores the display name, not the code; getValue converts it later.
		if(list != null){
			m_selKey = list.get(position);
			selectIndex = position;
			m_list.setText(list.get(selectIndex));
		}
	}
	
	@Override
	public Element getValue() {
		changeOriginal(m_item);
		// A name with no code in m_params, including the empty name, is written as "" rather than
		// null.
		m_item.setAttributeValue("value", m_params.get(m_selKey) == null ? "" : m_params.get(m_selKey));
		return m_item;
	}

	@Override
	public String getShowInfo() {
		return m_text + "  " + m_selKey;
	}

	@Override
	public String getErrorInfo() {
		return m_errorinfo;
	}

	@Override
	public String getCalcValue(String code) {
		// The calc value is the display name, and it is returned only for this widget's own column
		// code.
		return code.equals(metadata_column_code) ? m_selKey : null;
	}
	
	@Override
	public void clearWidgetValue() {
		// Resets only after add has built the list, so a widget that was never shown is left
		// untouched.
		if(list != null){
			m_selKey = "";
			selectIndex = 0;
			m_list.setText("");
		}
	}

	@Override
	public String check(Context act) {
		String validation = m_item.attributeValue("validation");
		if(validation != null && !"".equals(validation)){
			JSONObject json;
			try {
				json = new JSONObject(validation);
				if(!json.isNull("notnull")){				
					if ("".equals(m_selKey)) {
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
		try {
			m_text = new JSONObject(original).getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String text = m_item.attributeValue("value");
		
		ControlParams cp = new ControlParams(act);	
		String classname = m_item.attributeValue("source_metadata_column_code");
		// A full-width colon is inserted only when the label has none; a missing value yields "".
		String result = text != null ? (m_text.contains("：")?
			m_text + cp.getDictResult(classname, text) + "\n" : m_text + "：" + cp.getDictResult(classname, text) + "\n") : "";
		cp.finish();
		return result;
	}

	@Override
	public void setValue() {
		// "original" holds a code. It is translated to a name, and that name is searched for in
		// list. When no entry matches, the current selection stays as it was.
		String text = m_item.attributeValue("original");
		if(text != null && !text.equals("")){
			ControlParams cp = new ControlParams(m_act);
			String classname = m_item.attributeValue("source_metadata_column_code");
			String name = cp.getDictResult(classname, text);
			cp.finish();
			for(int i =0; i < list.size(); i++){
				if(list.get(i).equals(name)){
					onSelect(i);
					m_selKey = name;
					break;
				}
			}
		}
	}

	@Override
	public Element getInfoValue() {
		Element ele = m_item.createCopy();
		changeOriginal(ele);
		ele.setAttributeValue("value", m_params.get(m_selKey) == null ? "" : m_params.get(m_selKey));
		// "infoValue" records the text on screen, which detailAdd shows directly.
		ele.addAttribute("infoValue", m_list.getText().toString());
		return ele;
	}

	@Override
	public void setValue(String value) {
	}

	@Override
	public boolean isNull() {
		return "".equals(m_selKey);
	}
}
