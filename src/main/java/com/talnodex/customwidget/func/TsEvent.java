/*
 * Shows a count label and a button that opens a form for adding a new record, the form chosen by
 * the numeric "event" attribute. Results come back through updateView, which collects each new
 * record's submitted code and display text in two parallel lists and redraws a numbered list.
 * getInfoValue writes the codes as one semicolon-separated value plus the label text in
 * "infoValue"; detailAdd and getDetailItem turn a stored element back into readable text, looking
 * codes up by the table and column taken in the constructor.
 */
package com.talnodex.customwidget.func;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.convertible.DynamicIncreasedActivity;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.server.DynamicHandler;
import com.talnodex.util.Tools;
import com.talnodex.util.db.ControlParams;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class TsEvent extends AbstractWidget implements View.OnClickListener {
	private Activity m_act;
	private LinearLayout showLayout;
	private TextView mTextView;
	private Button mButton;
	private int event;
	public String mText = "";
	public List<String> source_metadata_column_code_list = new ArrayList<String>();
	public List<String> metadata_column_code_list = new ArrayList<String>();
	/**
	 * Values of the "event" attribute that event() handles; any other value makes the button do
	 * nothing.
	 */
	private final int EVENT_ADD_FARMERS = 1;
	private final int EVENT_ADD_AGENCY = 2;
	/**
	 * Table and column for looking codes up by name, split from the "table.column" form of
	 * source_metadata_column_code; both stay empty when the value has no dot.
	 */
	private String m_db_table = "";
	private String m_db_col = "";
	public String constraintCondition = "";

	public TsEvent(Element item) {
		super(item);
		String[] temp = m_item.attributeValue("source_metadata_column_code")
				.split("\\.");
		if (temp.length > 1) {
			m_db_table = temp[0];
			m_db_col = temp[1];
		}
		if (m_item.attribute("constraintCondition") != null) {
			constraintCondition = m_item.attributeValue("constraintCondition");
		}
	}

	public void event() {
		Intent intent;
		Intent intentAgency;
		// Both cases start the same activity for a result with DynamicHandler.INTENT_REQUEST_CODE,
		// differing only in module ids and title, and pass on the lookup column and constraint.
		switch (event) {
		case EVENT_ADD_FARMERS:
			intent = new Intent(m_act, DynamicIncreasedActivity.class);
			intent.putExtra("moduleid", "10");
			intent.putExtra("modulesid", "5");
			intent.putExtra("titleName", "新增养殖户");
			intent.putExtra("btnName", "提交");
			intent.putExtra("source_metadata_column_code",
					source_metadata_column_code);
			intent.putExtra("constraintCondition", constraintCondition);
			m_act.startActivityForResult(
					intent,
					DynamicHandler.INTENT_REQUEST_CODE);

			break;
		case EVENT_ADD_AGENCY:
			intentAgency = new Intent(m_act, DynamicIncreasedActivity.class);
			intentAgency.putExtra("moduleid", "11");
			intentAgency.putExtra("modulesid", "6");
			intentAgency.putExtra("titleName", "新增经销商");
			intentAgency.putExtra("btnName", "提交");
			intentAgency.putExtra("source_metadata_column_code",
					source_metadata_column_code);
			intentAgency.putExtra("constraintCondition", constraintCondition);
			m_act.startActivityForResult(intentAgency,
					DynamicHandler.INTENT_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	public void add(Activity act, LinearLayout layout) {
		m_act = act;
		LinearLayout ctrl = (LinearLayout) View.inflate(act,
				R.layout.tsctrl_event, null);

		showLayout = (LinearLayout) ctrl.findViewById(R.id.layout);
		mTextView = (TextView) ctrl.findViewById(R.id.textview);
		mButton = (Button) ctrl.findViewById(R.id.button);

		String value = m_item.attributeValue("value");
		// The attribute must be an integer or parseInt throws; for event 2 the inherited source
		// column is replaced by a fixed one before any click.
		event = Integer.parseInt(m_item.attributeValue("event"));

		if (event == 2) {
			this.source_metadata_column_code = "v30_md_distributor.name";
		}

		try {

			// Malformed JSON leaves mText as it was, empty on first use.
			mText = new JSONObject(value).getString("text");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The label starts with a count of 0.
		mTextView.setText(replaceValue(mText, "0"));
		mButton.setOnClickListener(this);
		layout.addView(ctrl);
	}

	public void updateView(Intent intent) {
		// Both lists grow by one per result, keeping each code and its shown text at the same
		// index; the list is then rebuilt in full with entries numbered from 1.
		metadata_column_code_list.add(intent.getStringExtra("submitCode"));
		source_metadata_column_code_list.add(intent.getStringExtra("source_metadata_column_code"));
		showLayout.removeAllViews();
		for (int i = 0; i < source_metadata_column_code_list.size(); i++) {
			String text = (i + 1) + " "
					+ source_metadata_column_code_list.get(i);
			if (i + 1 < source_metadata_column_code_list.size()) {
				text += "\n";
			}
			drawLinearLayout(text);
		}
		mTextView.setText(replaceValue(mText, String.valueOf(metadata_column_code_list.size())));
	}

	private void drawLinearLayout(String text) {
		LinearLayout ctrl = (LinearLayout) View.inflate(m_act,
				R.layout.tsctrl_event_summary, null);
		TextView info_text = (TextView) ctrl
				.findViewById(R.id.info_summary_text);
		info_text.setText(text);
		showLayout.addView(ctrl);
		addBlankLine();
	}

	private void addBlankLine() {
		LinearLayout ll = new LinearLayout(m_act);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv = new TextView(m_act);
		tv.setText("  ");
		tv.setTextSize(Tools.dip2px(m_act, 5));
		ll.addView(tv);
		showLayout.addView(ll);
	}

	/**
	 * The count is passed first and the text second, so the string resource's format specifiers
	 * must follow that order.
	 */
	private String replaceValue(String text, String number) {
		String tips = m_act.getResources().getString(R.string.tsctrl_event);
		return String.format(tips, new Object[] { number, text });
	}

	@Override
	public Element getValue() {
		return null;
	}

	@Override
	public Element getInfoValue() {
		Element ele = m_item.createCopy();
		changeOriginal(ele);
		String value = "";
		// Joins the codes with ";" and drops the trailing one, so codes 12 and 34 give "12;34" and
		// no codes give an empty value.
		for (int i = 0; i < metadata_column_code_list.size(); i++) {
			value += metadata_column_code_list.get(i) + ";";
		}
		if (value.length() > 0) {
			ele.setAttributeValue("value", value.substring(0, value.length() - 1));
		} else {
			ele.setAttributeValue("value", "");
		}
		
		// The current label text is stored so detailAdd can show it as is, without looking codes
		// up.
		ele.addAttribute("infoValue", mTextView.getText().toString());
		return ele;
	}

	@Override
	public String getErrorInfo() {

		return "";
	}

	@Override
	public String getShowInfo() {

		return "";
	}

	@Override
	public String getCalcValue(String code) {

		return "";
	}

	/**
	 * Resets both lists together and the label back to a count of 0.
	 */
	@Override
	public void clearWidgetValue() {
		showLayout.removeAllViews();
		metadata_column_code_list.clear();
		source_metadata_column_code_list.clear();
		mTextView.setText(replaceValue(mText, "0"));
	}

	@Override
	public String check(Context context) {

		return null;
	}

	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {
		LinearLayout ctrl = (LinearLayout) View.inflate(act,
				R.layout.detail_tstextview, null);

		String original = m_item.attributeValue("original");
		try {
			mText = new JSONObject(original).getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		((TextView) ctrl.findViewById(R.id.tstextview_title)).setText(mText);

		String text = "";

		// A stored infoValue wins; otherwise the "text" attribute's semicolon-separated codes are
		// resolved to names through ControlParams, one numbered line each, with a placeholder for
		// a code that finds no name.
		if (m_item.attribute("infoValue") != null) {
			text = m_item.attributeValue("infoValue");
			
			if (text != null && !"".equals(text)) {
				((TextView) ctrl.findViewById(R.id.tstextview_content))
						.setText(text);
			}
		}else if (m_item.attribute("text") != null) {
			text = m_item.attributeValue("text");
			if (text != null && !"".equals(text)) {
				ControlParams cp = new ControlParams(act);
				String value = "";
				String[] codes = text.split(";");
				// For this title only the lookup table changes; the column stays the one from the
				// constructor.
				if(mText.equals("经销商")){
					this.m_db_table = "v30_md_customer";
				}
				for (int i = 0; i < codes.length; i++) {
					String name = cp.getSelName(m_db_table,
							m_db_col, codes[i]);
					if(TextUtils.isEmpty(name)){
						name = "数据上传异常";
					}
					value += (i + 1) + " " + name + "\n";
				}
				((TextView) ctrl.findViewById(R.id.tstextview_content))
						.setText(value);
			}
		}

		// Nothing is added when the chosen text is empty, including an infoValue that exists but
		// is empty.
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		layout.addView(ctrl);

		return true;
	}

	@Override
	public String getDetailItem(Context context) {
		String s = "";
		String original = m_item.attributeValue("original");
		try {
			mText = new JSONObject(original).getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike detailAdd, this reads the "value" attribute and puts each number directly before
		// its looked-up name, with no space between.
		if (mText != null && !mText.equals("")) {
			s = mText;
			String text = m_item.attributeValue("value");

			if (text != null) {
				ControlParams cp = new ControlParams(context);
				String value = "";
				String[] codes = text.split(";");
				for (int i = 0; i < codes.length; i++) {
					value += (i + 1)
							+ cp.getSelName(m_db_table, m_db_col,
									codes[i]) + "\n";
				}
				s = s + "\n" + value;
			}

		}
		return s;
	}

	@Override
	public void setValue() {

	}

	@Override
	public void setValue(String value) {

	}

	@Override
	public void onClick(View v) {
		event();
	}

	@Override
	public boolean isNull() {
		// Empty until at least one result has been added through updateView.
		return (metadata_column_code_list == null || metadata_column_code_list
				.size() <= 0);
	}

}
