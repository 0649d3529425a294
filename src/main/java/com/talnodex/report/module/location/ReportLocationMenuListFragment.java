/*
 * Lists the organizations held in the shared sift state and passes the tapped one back to the
 * fragment that opened it. onCreateView binds the views and calls fillData. fillData keeps the
 * first organization on top and orders the rest with PinyinComparator, after filledData has given
 * each of them a sort letter and a first char. The inner ListAdapter draws a letter bar above the
 * first row of each first-char group and a check mark on the row whose code equals sift.code. A
 * tap sends the chosen Organization to the target fragment's onActivityResult and then dismisses
 * this list.
 */
package com.talnodex.report.module.location;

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
 * 功能：人员对话框详细菜单碎片
 */
public class ReportLocationMenuListFragment extends ReportLocationBaseFragment
		implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Extra key for the chosen Organization in the result Intent; the two keys below append a
	 * suffix to it, giving for example MenuListFragment_name.
	 */
	public final static String FRAGMENT_KEY= "MenuListFragment";
	public final static String FRAGMENT_KEY_NAME = FRAGMENT_KEY+"_name";
	public final static String FRAGMENT_KEY_CODE = FRAGMENT_KEY+"_code";

	private TextView tv_back;
	private ListView lv_child;
	/**
	 * Rows as shown: either sift.organizationsList itself or, when it has more than one entry, a
	 * new list with its first entry followed by the sorted rest; stays null when fillData finds
	 * nothing to show.
	 */
	private ArrayList<Organization> list;
	private CharacterParser mCharacterParser;
	private PinyinComparator mPinyinComparator;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_list_fragment_location, container, false);
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		lv_child = (ListView) view.findViewById(R.id.lv_child);
		tv_back.setOnClickListener(this);
		// fillData runs after lv_child is found because it sets the adapter on it.
		fillData();
		lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list that fillData handed to ListAdapter, so the
				// tapped row and the returned organization match.
				Organization organization = list.get(position);
				Intent intent = new Intent();
				intent.putExtra(FRAGMENT_KEY, organization);
				// The result goes straight to the fragment given by setTargetFragment, with that
				// fragment's request code, rather than through an Activity.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
				dismissFragment();
			}
		});
		return view;
	}
	
	private void fillData() {
		// Rows are shown only for owners with at least one organization; otherwise no adapter is
		// set and list stays null.
		if (sift.isOwner && sift.organizationsList != null && sift.organizationsList.size() > 0) {
			list = sift.organizationsList;
			// A single entry needs no sorting, so the shared list is shown as it is.
			if (list.size() > 1) {
				mCharacterParser = CharacterParser.getInstance();
				// The first entry is kept out of sorting. For [Top, Zhang, An], only Zhang and An
				// pass through filledData and the comparator, and Top stays first. filledData
				// calls setters on these same objects, so the letters also appear on the entries
				// in sift.organizationsList.
				ArrayList<Organization> organizations = filledData(list.subList(1, list.size()));
				mPinyinComparator = new PinyinComparator();
				Collections.sort(organizations, mPinyinComparator);
				Organization topO = list.get(0);
				// A new list is built so that the order of sift.organizationsList itself is not
				// changed.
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
		// Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every entry on this
		// manager's back stack, not only the top one.
		getFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	@Override
	public boolean onBackPressedFragment() {
		// The back press is always consumed.
		dismissFragment();
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consuming every touch on the root view keeps taps from reaching the views beneath this
		// fragment.
		return true;
	}
	
	/**
	 * Adapter over the ordered rows; an item id is simply its position.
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
				convertView = View.inflate(activity, R.layout.report_sift_with_letter_item, null);
				viewHolder.rl_letter = (RelativeLayout) convertView.findViewById(R.id.rl_letter);
				viewHolder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
				viewHolder.tv_sift_name = (TextView) convertView.findViewById(R.id.tv_sift_name);
				viewHolder.iv_sift_selected = (ImageView) convertView.findViewById(R.id.iv_sift_selected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			Organization organization = list.get(position);
			// A row shows its letter bar only if it is the first row with its first char and it
			// has a sort letter. For Top (no letter), An, Ai, Bo, bars appear above An and Bo
			// only.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section) && !TextUtils.isEmpty(organization.getSortLetter())) {
				viewHolder.tv_letter.setText(organization.getSortLetter());
				viewHolder.rl_letter.setVisibility(View.VISIBLE);
			} else {
				viewHolder.rl_letter.setVisibility(View.GONE);
			}
			viewHolder.tv_sift_name.setText(organization.getName());
			// The row whose code equals the code currently in sift gets the check mark; equals is
			// called on getCode, so every row needs a non-null code.
			if (organization.getCode().equals(sift.code)) {
				viewHolder.iv_sift_selected.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_sift_selected.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		public int getSectionForPosition(int position) {
			// The section is the first char read as an int, so 'A' gives 65.
			return list.get(position).getFirstChar();
		}

		public int getPositionForSection(int section) {
			// A linear scan, so each getView costs time in proportion to the row count; returns
			// the first matching row, or -1 when no row has that char.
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
	 * Returns the given entries in input order, or an empty list for null. A letter A-Z sets both
	 * the sort letter and firstChar. Any other first char gets "#" for both.
	 * Empty pinyin leaves both untouched, but the entry is still kept.
	 */
	private ArrayList<Organization> filledData(List<Organization> users) {

		ArrayList<Organization> sortList = new ArrayList<Organization>();
		if (users != null) {
			for (Organization user : users) {
				// 汉字转换成拼音
				String pinyin = mCharacterParser.getSelling(user.getName());
				if (!TextUtils.isEmpty(pinyin)) {
					// Only the first pinyin character counts, upper-cased, so a pinyin starting
					// with z gives Z, while a digit or a symbol goes to the # branch.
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
