/*
 * Builds a chain of dependent dropdowns, one per level. Each level's items are rows of
 * mDbTable.mDbCol whose parentCode matches the code chosen one level up, and level 0 uses "-1".
 * add() takes the label and level count only from the value JSON, creates the dropdowns and loads
 * the root level. The selection listener then loads each next level through updataSpinner, which
 * calls setSpinnerState to enable filled levels and to disable and empty deeper ones. Chosen names
 * are written out as a dash-joined string. Detail display and restoring a saved value do nothing.
 */
package com.talnodex.customwidget.text;

import android.app.Activity;
import android.content.Context;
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

public class TsCasList extends AbstractWidget {

	// 显示下拉框
	private DropdownList[] mDropdownList = null;
	private CasListAdapter[] mAdapter = null;
	private String mDbTable = "";
	private String mDbCol = "";
	private String mSelkey = "";
	private Activity mContext = null;
	private String mText = "";
	private String mSelValue = "";
	/**
	 * Four levels unless the value JSON supplies levels; a parse failure keeps this default.
	 */
	private int mLevels = 4;
	private String[][] mSelectedValue; 
	
	
	/**
	 * @param item
	 */
	public TsCasList(Element item) {
		super(item);
		// Expects "table.column"; without a dot the table and column stay empty.
		String[] temp = m_item.attributeValue("source_metadata_column_code")
				.split("\\.");

		if (temp.length > 1) {
			mDbTable = temp[0];
			mDbCol = temp[1];
		}
	}

	@Override
	public void add(Activity act, LinearLayout layout) {
		// Uses the parent activity when act is embedded in one, for inflation and the adapters'
		// inflater.
		mContext = act.getParent() != null ? act.getParent() : act;

		String value = m_item.attributeValue("value");
		try {
			JSONObject json = new JSONObject(value);

			if (!json.isNull("levels")) {
				mLevels = Integer.parseInt(json.getString("levels"));
			}

			if (!json.isNull("text")) {
				mText = json.getString("text");
			}
		} catch (Exception e) {
			e.printStackTrace();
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

		initSpinner();// 初始spinner

		updataSpinner(0, "-1");// 填写第一个spinner，但父Code为-1
	}

	/**
	 * @MethodsName: initSpinner
	 * @Description: 初始化spinner
	 */
	private void initSpinner() {

		// Stops at the first missing adapter and keeps level 0's items.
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
		// Levels 0..index are enabled only if their adapter has items, and deeper levels are
		// disabled and emptied. With 4 levels and index 1, levels 2 and 3 are cleared.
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
							// The level index comes from the adapter view's tag.
							int tag = (Integer) parent.getTag();
							// 获取选中项
							CasListItem item = mAdapter[tag].getItem(position);
							mSelkey = mSelectedValue[tag][0] = item.getCode();
							mSelValue = mSelectedValue[tag][1] = item.getName();
							
							System.out.println("tag = "+tag);
							System.out.println("mSelkey = "+mSelkey);
							System.out.println("mSelValue = "+mSelValue);

							// Deeper levels are cleaned and given fresh null rows, so getValue()
							// writes them as empty segments.
							for (int i = tag + 1; i < mLevels; i++) {
								mDropdownList[i].clean();
								mSelectedValue[i] = new String[2];
							}

							// A non-empty code below the last level loads its children into the
							// next level. An empty code only refreshes the states.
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
		ControlParams cp = new ControlParams(mContext);
		// Children are matched on a parentCode column. An empty result leaves this level cleared,
		// and setSpinnerState then disables it.
		List<CasListItem> data = cp.getListResult(mDbTable, mDbCol,
				"parentCode", parentCode);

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

		// A trailing dash for each level, empty where unset: 4 levels with only "A" chosen give
		// "A----".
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
		// Looks up the children of the last chosen code. More than one child is reported as an
		// empty-field error. With zero or one child, an empty mSelkey is an error only if the
		// validation JSON has notnull.
		ControlParams cp = new ControlParams(mContext);
		List<CasListItem> data = cp.getListResult(mDbTable,mDbCol,"parentCode",mSelkey);
		String result = null;
		if(data.size()>1){
			result = mText + " 不允许为空";
		}else{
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
		}
		return result;
	}
	
	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {
		
		// Contributes no detail row.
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
		String value = "";
		for (int i = 0; i < mSelectedValue.length; i++) {
			if (mSelectedValue[i][1] == null) // 判断是否为null值
				value = value + "-";
			else
				value = value + mSelectedValue[i][1] + "-";
		}
		m_item.setAttributeValue("value", value);
		// Also stored as infoValue alongside value.
		m_item.addAttribute("infoValue", value);
		System.out.println("value = "+value);
		return m_item;
	}
	
	@Override
	public void setValue(String value) {
	}
	
	@Override
	public boolean isNull() {
		// True before any selection and after clearWidgetValue(), when mSelkey is empty.
		return mSelectedValue == null || "".equals(mSelkey);
	}

}
