/*
 * Builds a chain of dependent dropdown lists, one per level, where choosing an item at one level
 * loads that item's children from a database table and column into the next level. add() reads the
 * table, column, level count and label, creates the dropdowns through addSpinner, then fills level
 * 0 with items whose parent_code is "-1". Both the selection listener and setValue() drive
 * updataSpinner, which refills one level and calls setSpinnerState to enable it and to disable and
 * empty every deeper level. Chosen codes and names live in mSelectedValue. getValue() and
 * getInfoValue() write the names into the item as a dash-joined string, which setValue() parses
 * back.
 */
package com.talnodex.customwidget.text;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.CasListAdapter;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.dao.CasListItem;
import com.talnodex.util.db.ControlParams;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.talnodex.widget.DropdownList;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class TsCasCade extends AbstractWidget {
	// 显示下拉框
	private DropdownList[] mDropdownList = null;
	private CasListAdapter[] mAdapter = null;
	private String mDbTable = "";
	private String mDbCol = "";
	/**
	 * mSelkey and mSelValue hold the code and name of the most recent selection at any level, not
	 * necessarily the deepest one; check() and isNull() test mSelkey for emptiness.
	 */
	private String mSelkey = "";
	private Activity mContext = null;
	private String mText = "";
	private String mSelValue = "";
	/**
	 * Stays 0 unless the value JSON or the input_cas_cade_level attribute supplies a count.
	 */
	private int mLevels = 0;
	/**
	 * One row per level holding the code and name chosen there, or nulls where nothing is chosen;
	 * clearWidgetValue() replaces it with a fresh array.
	 */
	private String[][] mSelectedValue; 

	/**
	 * @param item
	 */
	public TsCasCade(Element item) {
		super(item);
		// The metadata column code is expected as "table.column"; without a dot the table and
		// column stay empty, and add() may later override them.
		String[] temp = m_item.attributeValue("source_metadata_column_code")
				.split("\\.");

		if (temp.length > 1) {
			mDbTable = temp[0];
			mDbCol = temp[1];
		}
	}

	@Override
	public void add(Activity act, LinearLayout layout) {
		// Uses the parent activity when act is embedded in one, so views and the adapters' layout
		// inflater come from it.
		mContext = act.getParent() != null ? act.getParent() : act;

		// Sources apply in order, each later one overriding the earlier: the value JSON, then the
		// cas_cade_show_field and input_cas_cade_level attributes. A value that fails to parse as
		// JSON is only logged.
		String value = m_item.attributeValue("value");
		try {
			JSONObject json = new JSONObject(value);

			if (!json.isNull("levels")) {
				mLevels = Integer.parseInt(json.getString("levels"));
			}

			if (!json.isNull("text")) {
				mText = json.getString("text");
			}

			if (!json.isNull("cas_cade_show_field")) {
				String[] temp = json.getString("cas_cade_show_field")
						.split("\\.");

				if (temp.length > 1) {
					mDbTable = temp[0];
					mDbCol = temp[1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 从item中获取cas_cade_show_field字段
		String tablecol = m_item.attributeValue("cas_cade_show_field");
		if (tablecol != null) {
			String[] temp = tablecol.split("\\.");

			if (temp.length > 1) {
				mDbTable = temp[0];
				mDbCol = temp[1];
			}
		}

		// 从item中获取级别数目
		String strLevels = m_item.attributeValue("input_cas_cade_level");

		if (strLevels != null) {
			mLevels = Integer.parseInt(strLevels);
		}

		// 准备数组保存数据
		mDropdownList = new DropdownList[mLevels];
		mAdapter = new CasListAdapter[mLevels];
		mSelectedValue = new String[mLevels][2];  //存放所有选中数据的code、name值

		LinearLayout layoutSpinner = (LinearLayout) View.inflate(mContext,
				R.layout.tsctrl_caslist_tsspinner, null);

		TextView tv = (TextView) layoutSpinner
				.findViewById(R.id.spinner_textview);
		tv.setText(mText);

		LinearLayout linearLayoutSpinner = (LinearLayout) layoutSpinner
				.findViewById(R.id.spinner_layout);

		addSpinner(linearLayoutSpinner, mLevels);

		layout.addView(layoutSpinner);

		// Order matters: the dropdowns and adapters must exist before initSpinner and
		// updataSpinner index them.
		initSpinner();// 初始spinner

		updataSpinner(0, "-1");// 填写第一个spinner，但父Code为-1
	}

	/**
	 * @MethodsName: initSpinner
	 * @Description: 初始化spinner
	 */
	private void initSpinner() {

		// Stops at the first level without an adapter. Level 0 keeps its items and deeper adapters
		// are emptied.
		for (int i = 0; i < mLevels; i++) {
			if (mAdapter == null) {
				return;
			}
			if(mAdapter[i]==null){
				break;
			}
			if (i != 0) { // 不对第一个进行清空
				mAdapter[i].clear();
				mAdapter[i].notifyDataSetChanged();
			}

		}

		setSpinnerState(0);

	}

	/**
	 * @MethodsName: setSpinnerState
	 * @Description: 设置状态
	 * @param index
	 */
	private void setSpinnerState(int index) {
		// Levels 0..index are enabled only when their adapter has items, and every deeper level is
		// disabled and emptied. With 3 levels and index 0, level 0 follows its item count while
		// levels 1 and 2 are disabled and cleared. An index at or past mLevels changes nothing.
		if (index < mLevels) {
			for (int i = 0; i <= index; i++) {

				if (mAdapter[i].getCount() < 1) {
					mDropdownList[i].setClickable(false);
					mDropdownList[i]
							.setBackgroundResource(R.drawable.spinner_disable_bg);
				} else {
					mDropdownList[i].setClickable(true);
					mDropdownList[i]
							.setBackgroundResource(R.drawable.spinner_normal_bg);
				}
			}

			// 禁用之后的控件
			for (int i = index + 1; i < mLevels; i++) {
				mDropdownList[i].setClickable(false);
				mDropdownList[i]
						.setBackgroundResource(R.drawable.spinner_disable_bg);
				mAdapter[i].clear();
				mAdapter[i].notifyDataSetChanged();
			}
		}
	}

	/**
	 * @MethodsName: addSpinner
	 * @Description: 添加spinner
	 * @param layout
	 * @param levels
	 */
	private void addSpinner(LinearLayout layout, int levels) {

		for (int i = 0; i < levels && mDropdownList != null; i++) {
			LinearLayout ll = (LinearLayout) View.inflate(mContext,
					R.layout.tsctrl_spinner, null);

			mDropdownList[i] = (DropdownList) ll
					.findViewById(R.id.dropdownList);
			mDropdownList[i].setListTag(i);

			List<CasListItem> data = new ArrayList<CasListItem>();
			mAdapter[i] = new CasListAdapter(mContext.getLayoutInflater(), data);
			mDropdownList[i].setAdapter(mAdapter[i]);

			// 添加
			layout.addView(ll);
			// 事件
			mDropdownList[i]
					.setListener(new DropdownList.DropdownListListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// The level index is read from the adapter view's tag and is used to
							// index mAdapter and mSelectedValue.
							int tag = (Integer) parent.getTag();
							// 获取选中项
							CasListItem item = mAdapter[tag].getItem(position);
							mSelkey = mSelectedValue[tag][0] = item.getCode();
							mSelValue = mSelectedValue[tag][1] = item.getName();
							
							System.out.println("tag = "+tag);
							System.out.println("mSelkey = "+mSelkey);
							System.out.println("mSelValue = "+mSelValue);

							// Choices below this level no longer apply, so their dropdowns are
							// cleaned and their code and name reset to null; getValue() then
							// writes them as empty segments.
							for (int i = tag + 1; i < mLevels; i++) {
								mDropdownList[i].clean();
								mSelectedValue[i][0] = null;
								mSelectedValue[i][1] = null;
							}

							// At the last level nothing more loads. Otherwise a non-empty code
							// loads its children into the next level, and an empty code only
							// refreshes the states, leaving deeper levels disabled and empty.
							if (tag < mLevels - 1) {
								if (!mSelectedValue[tag][0].equals("")) {
									updataSpinner(tag + 1, item.getCode());
								} else {
									setSpinnerState(tag);
								}
							}

						}
					});

		}

	}

	/**
	 * @MethodsName: updataSpinner
	 * @Description: 更新spinner
	 * @param index
	 * @param parentCode
	 */
	private void updataSpinner(int index, String parentCode) {
		// The adapter is cleared first so an empty result leaves this level empty; setSpinnerState
		// then disables it and empties every deeper level.
		ControlParams cp = new ControlParams(mContext);
		List<CasListItem> data = cp.getListResult(mDbTable, mDbCol,
				"parent_code", parentCode);

		mAdapter[index].clear();

		if (data.size() > 0) {
			mAdapter[index].setData(data);
			mAdapter[index].notifyDataSetChanged();
		}
		setSpinnerState(index);
	}

	@Override
	public Element getValue() {
		String value = "";

		// Each level adds its name plus a dash, and a missing name adds only the dash: with 3
		// levels and choices "A" and "B" the value is "A-B--".
		for (int i = 0; i < mSelectedValue.length; i++) {
			if (mSelectedValue[i][1] == null) // 判断是否为null值
				value = value + "-";
			else
				value = value + mSelectedValue[i][1] + "-";
		}

		m_item.setAttributeValue("value", value);
		System.out.println("value = "+value);
		return m_item;
	}

	@Override
	public String getShowInfo() {
		return mText + "  " + mSelValue;
	}

	@Override
	public String getErrorInfo() {
		return m_errorinfo;
	}

	@Override
	public String getCalcValue(String code) {
		return code.equals(metadata_column_code) ? mSelValue : null;
	}

	@Override
	public void clearWidgetValue() {
		mSelkey = "";
		mSelValue = "";
		// setSpinnerState(0) re-enables level 0 if it still has items and disables and empties the
		// rest.
		mSelectedValue = new String[mLevels][2];
		if (mDropdownList != null) {

			for (int i = 0; i < mDropdownList.length; i++) {
				mDropdownList[i].clean();
			}
		}
		setSpinnerState(0);
	}

	@Override
	public String check(Context context) {
		String result = null;
		// An empty mSelkey is an error only when the validation JSON has a notnull key; a null
		// result means valid.
		String validation = m_item.attributeValue("validation");
		if (validation != null)
			if (!"".equals(validation))
				try {
					JSONObject json = new JSONObject(validation);
					if (!json.isNull("notnull"))
						if ("".equals(mSelkey))
							result = mText + " 不允许为空";
				} catch (JSONException e) {
					e.printStackTrace();
				}

		return result;
	}
	
	
	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {

		boolean isAdd = false;
		String original = m_item.attributeValue("original");
		try {
			// If this parse fails, mText keeps its earlier value.
			JSONObject json = new JSONObject(original);
			mText = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mText == null || mText.equals("")) {
			isAdd = false;
		} else {
			LinearLayout ctrl = (LinearLayout) View.inflate(act,
					R.layout.detail_tstextview, null);
			((TextView) ctrl.findViewById(R.id.tstextview_title))
					.setText(mText);
			String text = "";
			// infoValue, written by getInfoValue(), takes precedence over the text attribute. The
			// row is added only when the chosen content is non-empty.
			if (m_item.attribute("infoValue") != null) {
				text = m_item.attributeValue("infoValue");
				if (text != null) {
					((TextView) ctrl.findViewById(R.id.tstextview_content))
							.setText(text);
				}
			} else {
				if (m_item.attribute("text") != null) {
					text = m_item.attributeValue("text");
					if (text != null) {
						((TextView) ctrl.findViewById(R.id.tstextview_content))
								.setText(text);
					}
				}
			}
			if (!TextUtils.isEmpty(text)) {
				layout.addView(ctrl);
				isAdd = true;
			}

		}

		return isAdd;
	}

	@Override
	public String getDetailItem(Context context) {
		String original = m_item.attributeValue("original");
		String detailItem = "";
		String text = "";
		try {
			JSONObject json = new JSONObject(original);
			mText = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mText == null || mText.equals("")) {
			detailItem = "";
		} else {
			text = m_item.attributeValue("value");
			if (text != null) {
				// Adds a full-width colon only when the label lacks one: label "Region" with value
				// "A-B--" gives "Region：A-B--" and a newline.
				if (mText.contains("：")) {
					detailItem = mText + text + "\n";
				} else {
					detailItem = mText + "：" + text + "\n";
				}
			}
		}
		return detailItem;
	
	}

	
	
	@Override
	public void setValue() {
		String text = "";
		text = m_item.attributeValue("original");
		if (!(text == null || text.equals(""))) {
			// The original attribute is read here as dash-joined names. String.split drops
			// trailing empty segments, so "A-B--" yields two entries, and the levels past them are
			// skipped.
			String[] itemValues = text.split("-");
			System.out.println("length = "+itemValues.length);
			// For each level, finds the item whose name matches that level's segment and selects
			// it. updataSpinner loads the item's children before the next iteration, which is what
			// lets level i+1 find its match. A segment with no match leaves that level unselected
			// and its next level unloaded.
			for (int i = 0; i < mLevels; i++) {

				for (int j = 0; j < mAdapter[i].getCount(); j++) {
					if (itemValues.length > i) {
						if (mAdapter[i].getItem(j).getName()
								.equals(itemValues[i])) {
							System.out.println("i = "+itemValues[i]);
							System.out.println("j = "+j);
							mSelkey = mSelectedValue[i][0] = mAdapter[i].getItem(j).getCode();
							mSelValue = mSelectedValue[i][1] = itemValues[i];
							mDropdownList[i].setText(itemValues[i]);
							if (i < mLevels-1 && !itemValues[i].equals("")) {
									updataSpinner(i + 1, mAdapter[i].getItem(j)
											.getCode());
							}
							break;
						}

					} else {
						break;
					}

				}
			}

		}
	}
	
	@Override
	public Element getInfoValue() {
		String value = "";
		for (int i = 0; i < mSelectedValue.length; i++) {
			if (mSelectedValue[i][1] == null) // 判断是否为null值
				value = value + "-";
			else
				value = value + mSelectedValue[i][1] + "-";
		}
		m_item.setAttributeValue("value", value);
		// Also stored as infoValue, which detailAdd() displays in preference to text.
		m_item.addAttribute("infoValue", value);
		System.out.println("value = "+value);
		return m_item;
	}
	
	
	@Override
	public void setValue(String value) {
		
	}
	
	@Override
	public boolean isNull() {
		// Also true before any selection and after clearWidgetValue(), since mSelkey is then
		// empty.
		return mSelectedValue == null || "".equals(mSelkey);
	}

}
