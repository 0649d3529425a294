/*
 * Builds a department checklist in which row 0 stands for the whole list: checking it checks every
 * row, and checking every other row checks it. Rows whose code makes OrderDAO.getEmployees return
 * true are drawn as expandable rows. Such a row opens a full-screen popup holding a nested
 * DepartmentAdapter for that code's sub-units. Selection lives in mChecked by position and in
 * checkCodeSet by code. The static maps in Constant carry state between adapters: redDotMap marks
 * a code whose sub-units are only partly chosen, and checkStatusMap and checkCodeMap keep that
 * partial choice so the popup can restore it.
 */
package com.norrero.orderlistlib.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.Organization;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.util.Constant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DepartmentAdapter extends android.widget.BaseAdapter {
	private List<Organization> list;

	private Context context;
	/**
	 * One flag per row, index 0 being the all row; public because the popup's confirm button reads
	 * a nested adapter's flags.
	 */
	public boolean[] mChecked;
	/**
	 * Code of the parent row this list was opened for; its red dot is cleared once the list is no
	 * longer partly chosen.
	 */
	public String codehead;
	/**
	 * Built while context is still unset; the constructor replaces it with one made from the given
	 * context.
	 */
	private OrderDAO od = new OrderDAO(context);
	private static final int EMPLOYEE = 0;
	private static final int ALL = 1;
	/**
	 * Codes of checked rows; public so the popup can read and clear a nested adapter's set.
	 */
	public Set<String> checkCodeSet = new HashSet<String>();


	public DepartmentAdapter(Context context, List<Organization> list, CheckBox department_cb, String code) {
		this.context = context;
		this.list = list;
		codehead = code;
		mChecked = new boolean[list.size()];
		od = new OrderDAO(context);
		// The parent row's checkbox decides the start state: checked selects every row, a saved
		// partial choice for code is restored, and otherwise every row starts unchecked.
		if (department_cb.isChecked()) {
			setInital(list);
			addAllData();
			deleteAllRedDot(list);
		} else if (Constant.redDotMap.containsKey(code)) {
			// Copies, so clicks change the saved state only when they are confirmed.
			mChecked = Constant.checkStatusMap.get(code).clone();
			checkCodeSet = new HashSet<String>(Constant.checkCodeMap.get(code));
			insertSet(mChecked);
		} else {
			clearData();
			deleteAllData();
		}
	}

	/**
	 * Adds the code of each flagged row to the restored set, so rows and codes agree after a
	 * restore.
	 */
	private void insertSet(boolean[] mChecked) {
		for (int i = 0; i < mChecked.length; i++) {
			if (mChecked[i]) {
				checkCodeSet.add(list.get(i).getCode());
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** 区分可展开的部门条目与普通条目 */
	@Override
	public int getItemViewType(int position) {
		Organization org = (Organization) getItem(position);
		// Queried through the DAO on each call, and getView calls it once for each row it draws.
		boolean isAll = od.getEmployees(org.getCode());
		int type;
		if (isAll) {
			type = ALL;
		} else {
			type = EMPLOYEE;
		}
		return type;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final Organization org = list.get(position);
		final String code = org.getCode();
		int type = this.getItemViewType(position);
		ViewHolder holder = null;
		// Since getViewTypeCount is 2, the list only hands back a recycled view of the same type,
		// so the cached holder has the fields this type uses.
		if (convertView == null) {
			switch (type) {
				case EMPLOYEE:
					convertView = View.inflate(context, R.layout.item_listview_department, null);
					holder = new ViewHolder();
					holder.cb_department = (CheckBox) convertView.findViewById(R.id.cb_department);
					holder.dp_name = (TextView) convertView.findViewById(R.id.dp_name);
					convertView.setTag(holder);
					break;
				case ALL:
					holder = new ViewHolder();
					convertView = View.inflate(context, R.layout.item_departmen, null);
					holder.department_cb = (CheckBox) convertView.findViewById(R.id.department_cb);
					holder.department_rl = (RelativeLayout) convertView.findViewById(R.id.department_rl);
					holder.department_tv = (TextView) convertView.findViewById(R.id.department_tv);
					holder.circle_iv = (ImageView) convertView.findViewById(R.id.circle_iv);
					holder.all_tv = (TextView) convertView.findViewById(R.id.all_tv);
					convertView.setTag(holder);
					break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (type) {
			case EMPLOYEE:
				holder.cb_department.setChecked(mChecked[position]);
				holder.dp_name.setText(org.getName());
				holder.cb_department.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						mChecked[position] = cb.isChecked();
						// Row 0 acts on the whole list: checking it selects every row and code,
						// unchecking clears both, and either way the red dots of these rows and
						// the parent are dropped.
						if (cb.isChecked() && position == 0) {
							setInital(list);
							addAllData();
							deleteAllRedDot(list);
							notifyDataSetChanged();
						} else if (!cb.isChecked() && position == 0) {
							clearData();
							deleteAllData();
							deleteAllRedDot(list);
							notifyDataSetChanged();
						}

						// For other rows the all flag follows: with rows all, A and B, checking A
						// and then B sets mChecked[0], and unchecking either clears it.
						if (cb.isChecked() && position > 0) {
							checkCodeSet.add(code);
							if (judgementIsAll()) {
								deleteAllRedDot(list);
								mChecked[0] = true;
								notifyDataSetChanged();
							}
						} else if (!cb.isChecked() && position > 0) {
							mChecked[0] = false;
							checkCodeSet.remove(code);
							// When no row past 0 stays checked and no row here has a red dot, the
							// parent code's red dot is removed.
							if (judgementIsNotAll()) {
								if (!judgementIsHsaRetDot()) {
									Constant.redDotMap.remove(codehead);
								}
							}
							notifyDataSetChanged();

						}

					}

				});
				break;
			case ALL:
				holder.department_tv.setText(org.getName());
				holder.department_cb.setChecked(mChecked[position]);
				if (mChecked[position]) {
					holder.circle_iv.setVisibility(View.GONE);
					holder.all_tv.setText("全部");
				} else {
					holder.circle_iv.setVisibility(View.GONE);
					holder.all_tv.setText("");
				}
				// A red dot overrides the checked look: it shows the circle, clears the label and
				// unchecks the box, because the row is only partly chosen.
				if (Constant.redDotMap.containsKey(org.getCode())) {
					holder.circle_iv.setVisibility(View.VISIBLE);
					holder.all_tv.setText("");
					holder.department_cb.setChecked(false);
				}
				final ViewHolder finalHolder = holder;
				holder.department_cb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Clicking the box replaces any partial choice with all or none of this
						// code, so its red dot and saved codes are dropped first.
						Constant.redDotMap.remove(org.getCode());
						CheckBox cb = (CheckBox) view;
						mChecked[position] = cb.isChecked();
						finalHolder.circle_iv.setVisibility(View.GONE);
						Constant.checkCodeMap.remove(code);
						if (cb.isChecked()) {
							checkCodeSet.add(code);
							finalHolder.all_tv.setText("全部");
							if (judgementIsAll()) {
								mChecked[0] = true;
								notifyDataSetChanged();
							}
						} else {
							checkCodeSet.remove(code);
							finalHolder.all_tv.setText("");
							mChecked[0] = false;
							if (judgementIsNotAll()) {
								Constant.redDotMap.remove(codehead);
							}
							notifyDataSetChanged();
						}
					}
				});
				holder.department_rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						setUpPopupWindow(org.getCode(), finalHolder.department_cb, finalHolder.circle_iv, finalHolder.all_tv, position);
					}
				});
				break;
		}
		return convertView;
	}

	/**
	 * True when any row's code has a red dot.
	 */
	private boolean judgementIsHsaRetDot() {
		boolean back;
		for (int i = 0; i < list.size(); i++) {
			if (Constant.redDotMap.containsKey(list.get(i).getCode())) {
				back = true;
				return back;
			}
		}
		back = false;
		return back;
	}

	private void deleteAllRedDot(List<Organization> list) {
		for (Organization org : list) {
			Constant.redDotMap.remove(org.getCode());
		}
		// The parent code is removed as well, because a list that is all chosen or all cleared is
		// no longer partial.
		Constant.redDotMap.remove(codehead);
	}

	private void addAllData() {
		for (int i = 0; i < list.size(); i++) {
			Organization org = list.get(i);
			String code = org.getCode();
			// Null codes are skipped so the set holds only real codes.
			if (code != null) {
				checkCodeSet.add(org.getCode());
			}
		}
	}

	/**
	 * Skips row 0 and returns true when every other row is checked; a list holding only row 0
	 * returns true.
	 */
	private boolean judgementIsAll() {
		boolean back;
		for (int i = 0; i < mChecked.length; i++) {
			if (i == 0) {
				continue;
			}
			if (!mChecked[i]) {
				back = false;
				return back;
			}
		}
		back = true;
		return back;

	}

	/**
	 * Skips row 0 and returns true when no other row is checked.
	 */
	private boolean judgementIsNotAll() {
		boolean back;
		for (int i = 0; i < mChecked.length; i++) {
			if (i == 0) {
				continue;
			}
			if (mChecked[i]) {
				back = false;
				return back;
			}
		}
		back = true;
		return back;

	}

	private void clearData() {
		mChecked = new boolean[list.size()];
		for (int i = 0; i < list.size(); i++) {
			mChecked[i] = false;
		}
	}

	public void deleteAllData() {
		checkCodeSet.clear();
	}

	public void setInital(List<Organization> list) {
		mChecked = new boolean[list.size()];
		for (int i = 0; i < list.size(); i++) {
			mChecked[i] = true;
		}

	}

	static final class ViewHolder {
		CheckBox department_cb;
		RelativeLayout department_rl;
		TextView department_tv;
		ImageView circle_iv;
		TextView all_tv;
		CheckBox cb_department;
		TextView dp_name;
	}

	private void setUpPopupWindow(final String code, final CheckBox department_cb, final ImageView circle_iv, final TextView all_tv, final int position) {
		View contentView = View.inflate(context, R.layout.pop_window_departmetn, null);
		final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		TextView back = (TextView) contentView.findViewById(R.id.left_text);
		TextView right_name = (TextView) contentView.findViewById(R.id.right_name);
		ListView department_lv = (ListView) contentView.findViewById(R.id.department_lv);
		View department_ll = contentView.findViewById(R.id.department_ll);
		popup.setTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(department_ll, Gravity.BOTTOM, 0, 0);
		// The nested list puts a new Organization named by R.string.all in front of the sub-units,
		// so it too has an all row at index 0.
		final List<Organization> listAll = new ArrayList<Organization>();
		List<Organization> org_list = od.getEmployeesOther(code);
		Organization org = new Organization();
		org.setName(context.getResources().getString(R.string.all));
		listAll.add(org);
		listAll.addAll(org_list);
		// The nested adapter starts from this row's checkbox and code, so a fully checked row
		// opens with everything checked and a red-dot row restores its saved choice.
		final DepartmentAdapter departmentAdapter = new DepartmentAdapter(context, listAll, department_cb, code);
		department_lv.setAdapter(departmentAdapter);
		// Dismissing here leaves this row's checkbox and label as they were.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popup.dismiss();
			}
		});
		right_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirm applies the nested choice in one of three ways: all chosen checks this
				// row, nothing chosen unchecks it, and a partial choice is saved with a red dot.
				// The first two clear the nested code set, so the partial check below finds zero
				// codes.
				if (departmentAdapter.mChecked[0]) {
					all_tv.setText("全部");
					department_cb.setChecked(true);
					circle_iv.setVisibility(View.GONE);
					mChecked[position] = true;
					checkCodeSet.add(code);
					departmentAdapter.checkCodeSet.clear();
					if (judgementIsAll()) {
						mChecked[0] = true;
						notifyDataSetChanged();
					}

				}
				if (!departmentAdapter.mChecked[0] && checkIsIsEmpty(departmentAdapter.mChecked)) {
					all_tv.setText("");
					department_cb.setChecked(false);
					circle_iv.setVisibility(View.GONE);
					mChecked[position] = false;
					checkCodeSet.remove(code);
					departmentAdapter.checkCodeSet.clear();
					mChecked[0] = false;
					notifyDataSetChanged();
				}
				// Partial means between one and all sub-units: with 4 sub-units listAll has 5
				// rows, so 1 to 3 codes give a red dot while 4 does not.
				int codeSize = departmentAdapter.checkCodeSet.size();
				if (codeSize > 0 && codeSize < listAll.size() - 1) {
					Constant.checkStatusMap.put(code, departmentAdapter.mChecked);
					Constant.redDotMap.put(code, true);
					Constant.checkCodeMap.put(code, departmentAdapter.checkCodeSet);
					circle_iv.setVisibility(View.VISIBLE);
					department_cb.setChecked(false);
					all_tv.setText("");
					mChecked[0] = false;
					// The partly chosen row counts as unchecked here, and its own code leaves
					// checkCodeSet.
					mChecked[position] = false;
					checkCodeSet.remove(code);
					notifyDataSetChanged();
				}
				popup.dismiss();
			}
		});
	}

	/**
	 * True when no flag is set, including for an empty array.
	 */
	private boolean checkIsIsEmpty(boolean[] mChecked) {
		boolean back = false;
		for (boolean check : mChecked) {
			if (check) {
				return back;
			}
		}
		return true;
	}

}
