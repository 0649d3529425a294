/*
 * Supplies the visit menu's department choice from sift.organizationsList. fillData puts the first
 * entry on top and orders the others with PinyinComparator, once filledData has set each one's
 * sort letter and first char. ListAdapter puts a letter bar on the first row of each first-char
 * group and a check mark on the row matching sift.code. A tap sends the Organization under
 * FRAGMENT_KEY to the target fragment's onActivityResult with RESULT_OK, where
 * ReportVisitMenuFragment reads it back with the same key, and then dismisses this list.
 */
package com.talnodex.report.module.visit;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.dao.Organization;
import com.talnodex.report.module.ReportLocationBaseFragment;
import com.talnodex.util.CharacterParser;
import com.talnodex.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能：拜访——代表对话框详细菜单碎片
 */
public class ReportVisitMenuListFragment extends ReportLocationBaseFragment
		implements View.OnClickListener, View.OnTouchListener {

	/**
	 * ReportVisitMenuFragment reads the picked Organization with this same key; the suffixed keys
	 * are built from it.
	 */
	public final static String FRAGMENT_KEY = "MenuListFragment";
	public final static String FRAGMENT_KEY_NAME = FRAGMENT_KEY + "_name";
	public final static String FRAGMENT_KEY_CODE = FRAGMENT_KEY + "_code";

	private TextView tv_back;
	private ListView lv_child;

	/**
	 * Either the shared organizations list or a reordered copy of it; null if fillData showed
	 * nothing.
	 */
	private ArrayList<Organization> list;
	private CharacterParser mCharacterParser;
	private PinyinComparator mPinyinComparator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_list_fragment_visit, container,
				false);
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		lv_child = (ListView) view.findViewById(R.id.lv_child);
		tv_back.setOnClickListener(this);
		// Must follow the findViewById calls, since fillData sets the adapter on lv_child.
		fillData();
		lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes the same list the adapter shows.
				Organization organization = list.get(position);
				Intent intent = new Intent();
				intent.putExtra(FRAGMENT_KEY, organization);
				// The target and request code are the ones set by
				// ReportVisitMenuFragment.openListFragment.
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						Activity.RESULT_OK, intent);
				dismissFragment();
			}
		});
		return view;
	}

	private void fillData() {
		// Non-owners and empty or missing lists get no adapter, which leaves the list view empty.
		if (sift.isOwner && sift.organizationsList != null
				&& sift.organizationsList.size() > 0) {
			list = sift.organizationsList;
			if (list.size() > 1) {
				mCharacterParser = CharacterParser.getInstance();
				// Everything after the first entry is labelled and sorted, while the first entry
				// stays at the top untouched. With [Top, Zhang, An], Top remains first and Zhang
				// and An follow in comparator order. The setters change the shared Organization
				// objects themselves.
				ArrayList<Organization> organizations = filledData(list.subList(1,
						list.size()));
				mPinyinComparator = new PinyinComparator();
				Collections.sort(organizations, mPinyinComparator);
				Organization topO = list.get(0);
				// A fresh list keeps sift.organizationsList in its original order.
				list = new ArrayList<Organization>();
				list.add(topO);
				list.addAll(organizations);
			}
			lv_child.setAdapter(new ListAdapter(list));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			dismissFragment();
			break;

		default:
			break;
		}
	}

	@Override
	public void setHideAnim(FragmentTransaction ft) {
		ft.setCustomAnimations(R.animator.short_menu_pop_right_in,
				R.animator.short_menu_pop_right_out);
	}

	@Override
	public void removeFragment() {
		// Clears the whole back stack of this fragment manager, which also drops the replace done
		// by ReportVisitMenuFragment.
		getFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public boolean onBackPressedFragment() {
		// Returning true tells the visit menu that the back press is handled.
		dismissFragment();
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Swallows touches so they do not fall through to the menu below.
		return true;
	}

	/**
	 * Adapter over the ordered organizations; item ids are positions.
	 */
	private class ListAdapter extends BaseAdapter {

		private ArrayList<Organization> list;

		public ListAdapter(ArrayList<Organization> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Organization getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.report_sift_with_letter_item, null);
				viewHolder.rl_letter = (RelativeLayout) convertView
						.findViewById(R.id.rl_letter);
				viewHolder.tv_letter = (TextView) convertView
						.findViewById(R.id.tv_letter);
				viewHolder.tv_sift_name = (TextView) convertView
						.findViewById(R.id.tv_sift_name);
				viewHolder.iv_sift_selected = (ImageView) convertView
						.findViewById(R.id.iv_sift_selected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Organization organization = list.get(position);
			// The bar shows only on the first row of each first-char group that has a sort letter.
			// With An, Ai, Bo, it appears above An and Bo, and not above Ai.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)
					&& !TextUtils.isEmpty(organization.getSortLetter())) {
				viewHolder.tv_letter.setText(organization.getSortLetter());
				viewHolder.rl_letter.setVisibility(View.VISIBLE);
			} else {
				viewHolder.rl_letter.setVisibility(View.GONE);
			}
			viewHolder.tv_sift_name.setText(organization.getName());
			// Marks the organization already chosen in sift; a row with a null code would fail
			// here.
			if (organization.getCode().equals(sift.code)) {
				viewHolder.iv_sift_selected.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_sift_selected.setVisibility(View.GONE);
			}
			return convertView;
		}

		public int getSectionForPosition(int position) {
			// Returns the first char as an int, so 'B' gives 66.
			return list.get(position).getFirstChar();
		}

		public int getPositionForSection(int section) {
			// Returns the earliest row with this first char, or -1 if none; called once per drawn
			// row.
			for (int i = 0, lenght = getCount(); i < lenght; i++) {
				char firstChar = list.get(i).getFirstChar();
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		class ViewHolder {
			RelativeLayout rl_letter;
			TextView tv_letter;
			TextView tv_sift_name;
			ImageView iv_sift_selected;
		}
	}

	/**
	 * Keeps input order and returns an empty list for null. A-Z sets the letter and firstChar.
	 * Other chars get "#" for both. Empty pinyin sets neither.
	 */
	private ArrayList<Organization> filledData(List<Organization> users) {

		ArrayList<Organization> sortList = new ArrayList<Organization>();
		if (users != null) {
			for (Organization user : users) {
				// 汉字转换成拼音
				String pinyin = mCharacterParser.getSelling(user.getName());
				if (!TextUtils.isEmpty(pinyin)) {
					// Only the first pinyin character decides the group, upper-cased; for example,
					// a pinyin starting with l gives L.
					String sortString = pinyin.substring(0, 1).toUpperCase();
					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						user.setSortLetter(sortString.toUpperCase());
						// 设置首字母对应的整型
						user.setFirstChar(sortString.charAt(0));
					} else {
						user.setSortLetter("#");
						user.setFirstChar('#');
					}
				}
				sortList.add(user);
			}
		}
		return sortList;
	}
}
