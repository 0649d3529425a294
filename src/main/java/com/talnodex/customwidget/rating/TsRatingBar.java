/*
 * A star-rating form row. add inflates the editable layout and takes the label from the "text"
 * entry of the JSON in the "value" attribute. getValue and getInfoValue write the rating,
 * truncated to a whole number, back as attributes. detailAdd builds a read-only copy: the label
 * comes from the "original" attribute, the rating is restored from "infoValue", and the bar is
 * disabled. m_ratingbar is assigned only in add or detailAdd, so one of them must run before
 * getValue, getShowInfo, getCalcValue, setValue or getInfoValue.
 */
package com.talnodex.customwidget.rating;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import org.dom4j.Element;

public class TsRatingBar extends AbstractWidget {

	private RatingBar m_ratingbar;
	private TextView m_tv;
	private LinearLayout.LayoutParams m_lp_textview;

	/**
	 * Stays empty when the JSON cannot be parsed.
	 */
	private String m_text = "";
	public TsRatingBar(Element item) {
		super(item);
		m_isRowCtrl = true;
	}
	
	@Override
	public void add(Activity act, LinearLayout layout) {
		LinearLayout ctrl = (LinearLayout) View.inflate(act,
				R.layout.tsctrl_tsratingbar, null);
		layout.addView(ctrl);
		m_tv = (TextView) ctrl.findViewById(R.id.tsratingbar_textview);
		m_ratingbar = (RatingBar) ctrl.findViewById(R.id.tsratingbar_ratingbar);
		
		m_lp_textview = (LinearLayout.LayoutParams) m_tv.getLayoutParams();
		int width = DeviceInfo.getWidthPixels(act);
		// The label takes a quarter of the screen width split by m_zone, e.g. 1080 / 4 / 3 = 90
		// px.
		m_lp_textview.width = width / 4 / m_zone;
		m_tv.setLayoutParams(m_lp_textview);	
		
		// Here "value" still holds the JSON configuration; getValue later replaces it with the
		// bare rating number.
		String value = m_item.attributeValue("value");
		try {
			JSONObject jo = new JSONObject(value);
			m_text = jo.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		m_tv.setText(m_text);
		m_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				
			}
		});
	}

	@Override
	public Element getValue() {
		String value = String.valueOf(m_ratingbar.getRating());

		changeOriginal(m_item);
		// String.valueOf of a float always contains '.', so the cut is valid; 3.5 becomes "3.5"
		// and then "3", dropping half stars.
		m_item.setAttributeValue("value", value.substring(0, value.indexOf('.') ) );
		return m_item;
	}
	
	@Override
	public String getShowInfo() {
		String value = String.valueOf(m_ratingbar.getRating());	
		value = value.substring(0, value.indexOf('.') );
		return m_text + "  " + value;
	}

	@Override
	public String getErrorInfo() {
		return m_errorinfo;
	}

	@Override
	public String getCalcValue(String code) {
		// Unlike getValue, this gives the full float text, e.g. "3.5".
		if(code.equals(metadata_column_code))
			return String.valueOf(m_ratingbar.getRating());
		else
			return null;
	}

	@Override
	public void clearWidgetValue() {
		// The guard lets clearing run before add or detailAdd has created the bar.
		if(m_ratingbar != null)
			m_ratingbar.setRating( 0 );		
	}

	@Override
	public String check(Context context) {
		return null;
	}
	
	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {
		LinearLayout ctrl = (LinearLayout) View.inflate(act,
				R.layout.tsctrl_tsratingbar_detail, null);
		layout.addView(ctrl);
		m_tv = (TextView) ctrl.findViewById(R.id.tsratingbar_textview);
		m_ratingbar = (RatingBar) ctrl.findViewById(R.id.tsratingbar_ratingbar);
		
		// The read-only view takes its label from "original", not from "value".
		String original = m_item.attributeValue("original");
		try {
			JSONObject jo = new JSONObject(original);
			m_text = jo.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		m_tv.setText(m_text);
		m_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				
			}
		});
		
		String value = m_item.attributeValue("infoValue");
		if(value != null && !value.equals("")) {
			m_ratingbar.setRating(Float.parseFloat(value));
		}
		// Disabling makes the restored rating display-only.
		m_ratingbar.setEnabled(false);
		return false;
	}

	@Override
	public String getDetailItem(Context context) {
		return "";
	}

	@Override
	public void setValue() {
		// Restores the rating stored by getInfoValue; a missing or empty "infoValue" leaves the
		// bar as it is.
		String value = m_item.attributeValue("infoValue");
		if(value != null && !value.equals("")) {
			m_ratingbar.setRating(Float.parseFloat(value));
		}
	}

	@Override
	public Element getInfoValue() {
		// Works on a copy, so m_item keeps its attributes; "value" and "infoValue" both receive
		// the same truncated number, which detailAdd and setValue read back.
		Element ele = m_item.createCopy();
		changeOriginal(ele);
		
		String value = String.valueOf(m_ratingbar.getRating());
		ele.setAttributeValue("value", value.substring(0, value.indexOf('.') ) );
		ele.addAttribute("infoValue", value.substring(0, value.indexOf('.') ));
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
