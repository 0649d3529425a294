/*
 * Shows a filter menu whose radio groups and department label are preset from the inherited sift
 * object, and writes the choices back to sift only when confirm is tapped. After writing, it tells
 * the host activity through setSiftChanged and dismisses itself, while cancel dismisses without
 * touching sift. Tapping the department label opens ReportLocationMenuListFragment with this
 * fragment as its target. That fragment's choice comes back through onActivityResult as an
 * Organization and is held until confirm. The root view consumes all touches, so taps on the menu
 * background do not reach views beneath it.
 */
package com.talnodex.report.module.location;

import android.app.Activity;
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

public class ReportLocationMenuFragment extends ReportLocationBaseFragment
        implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, View.OnTouchListener {

    private TextView tv_menu_cancel;
    private TextView tv_menu_confirm;

    private RadioGroup radioGroup1;
    private RadioButton radioGroup1_radio1;
    private RadioButton radioGroup1_radio2;
    private RadioGroup radioGroup2;
    private RadioButton radioGroup2_radio1;
    private RadioButton radioGroup2_radio2;
    private RadioButton radioGroup2_radio3;

    private RelativeLayout rl_03;
    private TextView textView3_to;
    /**
     * Holds the department picked in the list fragment. It is only copied into sift when confirm
     * runs, so cancel discards it.
     */
    private Organization organization;
    /**
     * Kept so that back presses can be routed to the list while it is visible.
     */
    private ReportLocationMenuListFragment menuListFragment;

    /**
     * Request code given to the list fragment and matched in onActivityResult.
     */
    private static final int FRAGMENT_CODE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_fragment_location, container, false);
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

        // Runs after all view lookups, since it checks radio buttons and sets label text.
        fillData();
        return view;
    }

    /**
     * 填充上次选中的状态
     */
    private void fillData() {
        // The department row is shown only when sift.isOwner is true; otherwise it is hidden, so
        // the list cannot be opened. Any type other than "bar", including null, selects the second
        // button. Any time other than "今日" or "本周" selects the third, so sift.time "本周" gives
        // rb2Check(2).
        if (sift.isOwner) {
            textView3_to.setText(sift.department);
        } else {
            rl_03.setVisibility(View.GONE);
        }
        if ("bar".equals(sift.type)) {
            rb1Check(1);
        } else {
            rb1Check(2);
        }
        if ("今日".equals(sift.time)) {
            rb2Check(1);
        } else if ("本周".equals(sift.time)) {
            rb2Check(2);
        } else {
            rb2Check(3);
        }
    }

    /**
     * An index other than 1 or 2 leaves the group unchanged.
     */
    private void rb1Check(int index) {
        switch (index) {
            case 1:
                radioGroup1.check(radioGroup1_radio1.getId());
                break;
            case 2:
                radioGroup1.check(radioGroup1_radio2.getId());
                break;
        }
    }

    /**
     * An index outside 1 to 3 leaves the group unchanged.
     */
    private void rb2Check(int index) {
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
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onTouch always returns true, so this view swallows every touch that reaches it.
        view.setOnTouchListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radioGroup1_radio1:
                Toast.makeText(getActivity(), "radio0", Toast.LENGTH_SHORT).show();
                break;
            case R.id.radioGroup1_radio2:
                Toast.makeText(getActivity(), "radio1", Toast.LENGTH_SHORT).show();
                break;
            case R.id.radioGroup2_radio1:
                Toast.makeText(getActivity(), "radio2", Toast.LENGTH_SHORT).show();
                break;
            case R.id.radioGroup2_radio2:
                Toast.makeText(getActivity(), "radio3", Toast.LENGTH_SHORT).show();
                break;
            case R.id.radioGroup2_radio3:
                Toast.makeText(getActivity(), "radio4", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // On confirm, sift is written before setSiftChanged, so the activity sees the new values
        // before the menu is dismissed.
        switch (v.getId()) {
            case R.id.tv_menu_cancel:
                dismissFragment();
                break;
            case R.id.tv_menu_confirm:
                confirm();
                activity.setSiftChanged();
                dismissFragment();
                break;
            case R.id.textView3_to:
                openListFragment();
                break;
        }
    }

    /**
     * 确认事件
     */
    private void confirm() {
        // getCheckedRadioButtonId returns -1 when nothing is checked; that matches no branch in
        // the setters, so the sift fields keep their previous values.
        int rb1CheckedId = radioGroup1.getCheckedRadioButtonId();
        setRb1Checked(rb1CheckedId);
        int rb2CheckedId = radioGroup2.getCheckedRadioButtonId();
        setRb2Checked(rb2CheckedId);
        // This is non-null only after the list returned a choice. It then marks the filter as
        // department-based and copies the code and name into sift.
        if(organization != null){
            sift.isDept = true;
            sift.code = organization.getCode();
            sift.department = organization.getName();
        }
    }

    /**
     * 设置第一组(查看方式)选中
     */
    private void setRb1Checked(int checkedId) {
        // Only the two known button ids change sift.type; any other id leaves it as it was.
        if (checkedId == radioGroup1_radio1.getId()) {
            sift.type = "bar";
        } else if (checkedId == radioGroup1_radio2.getId()) {
            sift.type = "form";
        }
    }

    /**
     * 设置第二组(时间轴)选中
     */
    private void setRb2Checked(int checkedId) {
        // sift.time is set only for the three known button ids; any other id leaves it as it was.
        if (checkedId == radioGroup2_radio1.getId()) {
            sift.time = "今日";
        } else if (checkedId == radioGroup2_radio2.getId()) {
            sift.time = "本周";
        } else if (checkedId == radioGroup2_radio3.getId()) {
            sift.time = "本月";
        }
    }

    /**
     * 设置部门
     */
    private void setDeptCode(String code) {
        sift.department = code;
    }

    /**
     * 打开部门列表
     */
    private void openListFragment() {
        // The list replaces the content of list_content and is added to the back stack, so popping
        // the stack returns to this menu. commitAllowingStateLoss lets the commit go through even
        // after state has been saved.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        menuListFragment = new ReportLocationMenuListFragment();
        // The target link plus FRAGMENT_CODE is how the list's result reaches onActivityResult
        // below.
        menuListFragment.setTargetFragment(this, FRAGMENT_CODE);
        fragmentTransaction.setCustomAnimations(R.animator.short_menu_pop_right_in, R.animator.short_menu_pop_right_out);
        fragmentTransaction.replace(R.id.list_content, menuListFragment, "menuListFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used only when the code matches, the result is RESULT_OK and an intent is
        // present. The extra key "MenuListFragment" has to match the key the list uses when it
        // sends its result.
        if (requestCode == FRAGMENT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            organization = data.getParcelableExtra("MenuListFragment");
            // A missing Organization leaves the label unchanged, but the field still becomes null.
            // That drops any earlier pick, so confirm will not change the department.
            if(organization != null) {
                textView3_to.setText(organization.getName());
            }
        }
    }

    @Override
    public void setHideAnim(FragmentTransaction transaction) {
        // Uses the bottom pop animations, unlike the right-side pair used when the list is opened.
        transaction.setCustomAnimations(R.animator.short_menu_pop_bottom_in, R.animator.short_menu_pop_bottom_out);
    }

    @Override
    public void removeFragment() {
        // The activity does the actual removal, so this fragment does not manage its own
        // transaction here.
        activity.removeMenuFragment();
    }

    @Override
    public boolean onBackPressedFragment() {
        // While the list is visible, back presses go to it and its return value is passed on.
        // Otherwise the menu dismisses itself and returns true to report the press as handled.
        if (menuListFragment != null && menuListFragment.isVisible()) {
            return menuListFragment.onBackPressedFragment();
        } else {
            dismissFragment();
            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
