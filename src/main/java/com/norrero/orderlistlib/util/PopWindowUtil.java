/*
 * Shows two kinds of popup: a single-choice list that closes and reports the tapped position, and
 * a full-screen department picker. The picker lists an "all" entry followed by the employees from
 * OrderDAO, and DepartmentAdapter tracks which entries are checked. On confirm the picker copies
 * that state into the static Constant maps, keyed by the current department code. It then sets
 * department_cb, circle_iv and all_tv to show whether all, some or none were chosen.
 */
package com.norrero.orderlistlib.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.adapter.DepartmentAdapter;
import com.norrero.orderlistlib.adapter.SigleChoiceAdapter;
import com.norrero.orderlistlib.been.Organization;
import com.norrero.orderlistlib.dao.OrderDAO;

import java.util.ArrayList;
import java.util.List;

public class PopWindowUtil {

	public interface OnSingleChoiceCallBack {
		public void onSingleChoice(int position);
	}
 
	/**
	 * 单选弹窗
	 * 
	 * @param context
	 * @param relativeTo
	 */
	public static void showSingleChoice(Context context, View relativeTo,
			int gavity, String title, List data,
			final OnSingleChoiceCallBack onSingleChoiceCallBack) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_single_choice, null);
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		TextView tv_title = ((TextView) view.findViewById(R.id.tv_title));
		ImageView view1 = ((ImageView) view.findViewById(R.id.iv_title_line));

		// An empty or null title hides the title view.
		if (TextUtils.isEmpty(title)) {
			tv_title.setVisibility(View.GONE);

		} else {
			tv_title.setText(title);
		}
		ListView lv_single_choice = (ListView) view
				.findViewById(R.id.lv_single_choice);
		SigleChoiceAdapter adapter = new SigleChoiceAdapter(context, data);
		lv_single_choice.setAdapter(adapter);
		lv_single_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup closes before the callback runs, and position indexes the data list
				// passed in.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (onSingleChoiceCallBack != null) {
					onSingleChoiceCallBack.onSingleChoice(position);
				}
			}
		});

		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Offsets are zero, so the gravity alone places the popup within the window holding
		// relativeTo.
		popupWindow.showAtLocation(relativeTo, gavity, 0, 0);
	}
	public static void showDepartmentPop(final Context context,
			final CheckBox department_cb, final ImageView circle_iv, final TextView all_tv) {
		OrderDAO ord=new OrderDAO(context);
		View contentView = View.inflate(context,R.layout.pop_window_departmetn, null);
		final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		
		TextView back = (TextView) contentView.findViewById(R.id.left_text);
		final TextView right_name = (TextView) contentView.findViewById(R.id.right_name);
		ListView department_lv = (ListView) contentView.findViewById(R.id.department_lv);
		View department_ll = contentView.findViewById(R.id.department_ll);

		popup.setTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(department_cb, Gravity.BOTTOM, 0, 0);
		
		// Index 0 is the "all" entry, which has only a name set, so mChecked[0] means all is
		// selected and listAll.size()-1 counts the real employees.
		final List<Organization> listAll=new ArrayList<Organization>();
		List<Organization> org_list = ord.getEmployees();
		
		Organization organization = new Organization();
		organization.setName(context.getResources().getString(R.string.all));
		listAll.add(organization);
		listAll.addAll(org_list);
		final DepartmentAdapter departmentAdapter = new DepartmentAdapter(context, listAll,department_cb,ord.getDepartment().getCode());
		department_lv.setAdapter(departmentAdapter);
		
		// The department code is the key for every Constant map written on confirm, so each
		// department keeps its own check state.
		final String code = ord.getDepartment().getCode();
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back closes the popup without saving any checks.
				popup.dismiss();
			}
		});

		right_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//刷新checkStatus的状态
				Constant.checkStatusMap.put(code, departmentAdapter.mChecked);
				
				// A partial selection shows the red dot and clears the checkbox and label; with 5
				// employees, listAll has 6 entries, so 1 to 4 checked codes count as partial.
				int codeSize = departmentAdapter.checkCodeSet.size();
				if (codeSize > 0 && codeSize<listAll.size()-1) {
					Constant.redDotMap.put(code, true);
					Constant.checkCodeMap.put(code, departmentAdapter.checkCodeSet);
					circle_iv.setVisibility(View.VISIBLE);
					department_cb.setChecked(false);
					all_tv.setText("");
				}
				// These three blocks run in sequence, so a later one overrides an earlier one; the
				// all entry wins over a partial selection.
				if (departmentAdapter.mChecked[0]) {
					circle_iv.setVisibility(View.GONE);
					all_tv.setText("全部");
					department_cb.setChecked(true);
					
				} 
				// When nothing is checked, the red dot shows if redDotMap holds any entry at all,
				// not only one for this code.
				if(!departmentAdapter.mChecked[0]&&checkIsIsEmpty(departmentAdapter.mChecked)){
					if(Constant.redDotMap.size()>0){
						circle_iv.setVisibility(View.VISIBLE);
						all_tv.setText("");
						department_cb.setChecked(false);
					}else{
						circle_iv.setVisibility(View.GONE);
						all_tv.setText("");
						department_cb.setChecked(false);
					}
				}
				popup.dismiss();
			}
		});
	}
	
	/**
	 * True when no element is true, including for an empty array.
	 */
	private static boolean checkIsIsEmpty(boolean[] mChecked) {
		for (boolean b : mChecked) {
			if (b) {
				return false;
			}
		}
		return true;
	}
}
