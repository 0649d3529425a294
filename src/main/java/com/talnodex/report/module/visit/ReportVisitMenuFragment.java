/*
 * Edits the shared sift filter for the visit report: a display type, a time range and, for owners,
 * a department. fillData copies sift into the two radio groups and the department label. Nothing
 * is written back until confirm copies the checked buttons into sift.type and sift.time, plus the
 * picked organization's code and name if there is one. Tapping the department label opens
 * ReportVisitMenuListFragment with this fragment as its target. Its pick comes back through
 * onActivityResult and is held until confirm. Back presses go to that list while it is visible.
 */
package com.talnodex.report.module.visit;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.dao.Organization;
import com.talnodex.report.module.ReportLocationBaseFragment;

/**
 * 功能：拜访——菜单碎片
 */
public class ReportVisitMenuFragment extends ReportLocationBaseFragment
		implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Request code given to the list fragment and checked again in onActivityResult before its
	 * result is taken.
	 */
	private static final int FRAGMENT_CODE = 0;

	private RelativeLayout rl_03;
	private TextView tv_menu_cancel;
	private TextView tv_menu_confirm;
	private TextView textView3_to;

	private RadioGroup radioGroup1;
	private RadioButton radioGroup1_radio1;
	private RadioButton radioGroup1_radio2;
	private RadioGroup radioGroup2;
	private RadioButton radioGroup2_radio1;
	private RadioButton radioGroup2_radio2;
	private RadioButton radioGroup2_radio3;
	
	/**
	 * Kept so that onBackPressedFragment can pass the back press to the list while it is visible.
	 */
	private ReportVisitMenuListFragment menuListFragment;
	/**
	 * Organization picked in the list; sift only gets it in confirm, so cancel drops the pick.
	 */
	private Organization organization;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_fragment_visit, container, false);
		tv_menu_cancel = (TextView) view.findViewById(R.id.tv_menu_cancel);
		tv_menu_confirm = (TextView) view.findViewById(R.id.tv_menu_confirm);
		radioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
		radioGroup1_radio1 = (RadioButton) view.findViewById(R.id.radioGroup1_radio1);
		radioGroup1_radio2 = (RadioButton) view.findViewById(R.id.radioGroup1_radio2);
		radioGroup2 = (RadioGroup) view.findViewById(R.id.radioGroup2);
		radioGroup2_radio1 = (RadioButton) view.findViewById(R.id.radioGroup2_radio1);
		radioGroup2_radio2 = (RadioButton) view.findViewById(R.id.radioGroup2_radio2);
		radioGroup2_radio3 = (RadioButton) view.findViewById(R.id.radioGroup2_radio3);
		rl_03 = (RelativeLayout) view.findViewById(R.id.rl_03);
		textView3_to = (TextView) view.findViewById(R.id.textView3_to);
		tv_menu_cancel.setOnClickListener(this);
		tv_menu_confirm.setOnClickListener(this);
		textView3_to.setOnClickListener(this);
		
		fillData();
		
		return view;
	}
	
	private void fillData() {
		// Only owners can choose a department; for other users the row is hidden, so no
		// organization can be picked.
		if (sift.isOwner) {
			textView3_to.setText(sift.department);
		} else {
			rl_03.setVisibility(View.GONE);
		}
		// Any type other than "bar", null included, checks the second button; calling equals on
		// the literal avoids a null check on sift.type.
		if("bar".equals(sift.type)){
			rb1Check(1);
		}else{
			rb1Check(2);
		}
		// The two known time strings select the first and second buttons; any other value, null
		// included, selects the third.
		if("\u6628\u65e5".equals(sift.time)){
			rb2Check(1);
		}else if("\u672c\u5468".equals(sift.time)){
			rb2Check(2);
		}else{
			rb2Check(3);
		}
	}
	
	/**
	 * Index 1 checks the first button and 2 the second; any other index leaves the group
	 * unchanged.
	 */
	private void rb1Check(int index){
		switch (index) {
		case 1:
			radioGroup1.check(radioGroup1_radio1.getId());
			break;
		case 2:
			radioGroup1.check(radioGroup1_radio2.getId());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Indexes 1 to 3 check the matching button of the time group; any other index changes nothing.
	 */
	private void rb2Check(int index){
		switch (index) {
		case 1:
			radioGroup2.check(radioGroup2_radio1.getId());
			break;
		case 2:
			radioGroup2.check(radioGroup2_radio2.getId());
			break;
		case 3:
			radioGroup2.check(radioGroup2_radio3.getId());
			break;

		default:
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnTouchListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radioGroup2_radio1:
			Toast.makeText(getActivity(), "radio2", Toast.LENGTH_SHORT).show();
			break;
		case R.id.radioGroup2_radio2:
			Toast.makeText(getActivity(), "radio3", Toast.LENGTH_SHORT).show();
			break;
		case R.id.radioGroup1_radio1:
			Toast.makeText(getActivity(), "radio0", Toast.LENGTH_SHORT).show();
			break;
		case R.id.radioGroup1_radio2:
			Toast.makeText(getActivity(), "radio1", Toast.LENGTH_SHORT).show();
			break;
		case R.id.radioGroup2_radio3:
			Toast.makeText(getActivity(), "radio4", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_menu_cancel:
			dismissFragment();
			break;
		case R.id.tv_menu_confirm:
			// confirm runs first, so sift already holds the new values when setSiftChanged is
			// called and the menu closes.
			confirm();
			activity.setSiftChanged();
			dismissFragment();
			break;
		case R.id.textView3_to:
			openListFragment();
			break;
		default:
			break;
		}
	}
	
	private void confirm(){
		// A group with nothing checked returns -1, which matches no button id, so the old type or
		// time stays in sift.
		int rb1CheckedId = radioGroup1.getCheckedRadioButtonId();
		setRb1Checked(rb1CheckedId);
		int rb2CheckedId = radioGroup2.getCheckedRadioButtonId();
		setRb2Checked(rb2CheckedId);
		// A picked organization sets isDept and replaces both code and department name; without a
		// pick the department filter stays as it was.
		if(organization != null){
			sift.isDept = true;
			sift.code = organization.getCode();
			sift.department = organization.getName();
		}
	}
	
	private void setRb1Checked(int which){
		if (which == radioGroup1_radio1.getId()) {
			sift.type = "bar";
		} else if (which == radioGroup1_radio2.getId()) {
			sift.type = "form";
		}
	}
	
	private void setRb2Checked(int which){
		if (which == radioGroup2_radio1.getId()) {
			sift.time = "\u6628\u65e5";
		} else if (which == radioGroup2_radio2.getId()) {
			sift.time = "\u672c\u5468";
		}else if (which == radioGroup2_radio3.getId()) {
			sift.time = "\u672c\u6708";
		}
	}
	
	@SuppressWarnings("unused")
	private void setDeptCode(String deptCode) {
		sift.department = deptCode;
	}
	
	private void openListFragment() {
		// The list replaces the content of R.id.list_content and goes on the back stack, so
		// popping the stack undoes the replace. commitAllowingStateLoss lets the commit go through
		// even after state has been saved, at the risk of losing it on restore.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		menuListFragment = new ReportVisitMenuListFragment();
		// With this fragment as target, the list calls onActivityResult here directly with
		// FRAGMENT_CODE.
		menuListFragment.setTargetFragment(this, FRAGMENT_CODE);
		ft.setCustomAnimations(R.animator.short_menu_pop_right_in,
				R.animator.short_menu_pop_right_out);
		ft.replace(R.id.list_content, menuListFragment, "menuListFragment");
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with another request code, a non-OK result or no Intent are ignored; a pick only
		// changes the label until confirm.
		if (requestCode == FRAGMENT_CODE && resultCode == Activity.RESULT_OK && data != null) {
			organization = (Organization) data.getParcelableExtra(ReportVisitMenuListFragment.FRAGMENT_KEY);
			if (organization != null) {
				textView3_to.setText(organization.getName());
			}
		}
	}
	
	@Override
	public void setHideAnim(FragmentTransaction ft) {
		ft.setCustomAnimations(R.animator.short_menu_pop_bottom_in,
				R.animator.short_menu_pop_bottom_out);
	}
	
	@Override
	public void removeFragment() {
		// Removal is left to the activity instead of popping the back stack.
		activity.removeMenuFragment();
	}
	
	@Override
	public boolean onBackPressedFragment() {
		boolean onBackPressed;
		// While the list is showing, the back press goes to it; the list dismisses itself and
		// returns true. Otherwise this menu closes and the press counts as handled.
		if (menuListFragment != null && menuListFragment.isVisible()) {
			onBackPressed = menuListFragment.onBackPressedFragment();
		} else {
			dismissFragment();
			onBackPressed = true;
		}
		return onBackPressed;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consuming every touch keeps taps on the menu from reaching the views beneath it.
		return true;
	}
}
