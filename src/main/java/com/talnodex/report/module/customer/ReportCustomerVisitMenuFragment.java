/*
 * Runs the visit report's filter menu, with a week-or-month radio pair and a customer-level
 * picker. fillData shows the current sift values. Tapping the level text opens
 * ReportCustomerMenuListFragment with this fragment as its target, and the level returned through
 * onActivityResult is kept in selectedLevel. Only confirm writes the choices into sift; cancel
 * dismisses without applying them. Confirm asks CustomVisitPieActivity to refresh only when the
 * time value changed.
 */
package com.talnodex.report.module.customer;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.CustomVisitPieActivity;
import com.talnodex.report.model.CustomerLevel;
import com.talnodex.report.module.ReportLocationBaseFragment;

public class ReportCustomerVisitMenuFragment extends ReportLocationBaseFragment implements View.OnClickListener,
        View.OnTouchListener {
    /**
     * The request code passed to setTargetFragment when opening the level list, and checked again
     * in onActivityResult.
     */
    private static final int FRAGMENT_CODE = 0;
    private TextView tv_menu_cancel, tv_menu_confirm;
    private RadioGroup radioGroup2;
    private RadioButton radioGroup2_radio1, radioGroup2_radio2;
    private RelativeLayout rl_03;
    private TextView textView3_to;

    private ReportCustomerMenuListFragment menuListFragment; // 客户筛选页面(列表)

    /**
     * The pending level picked in the sub-list; it stays here until confirm copies it into sift.
     */
    private CustomerLevel selectedLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_fragment_customer_visit, container, false);
        tv_menu_cancel = (TextView) view.findViewById(R.id.tv_menu_cancel);
        tv_menu_confirm = (TextView) view.findViewById(R.id.tv_menu_confirm);
        radioGroup2 = (RadioGroup) view.findViewById(R.id.radioGroup2);
        radioGroup2_radio1 = (RadioButton) view.findViewById(R.id.radioGroup2_radio1);
        radioGroup2_radio2 = (RadioButton) view.findViewById(R.id.radioGroup2_radio2);
        rl_03 = (RelativeLayout) view.findViewById(R.id.rl_03);
        textView3_to = (TextView) view.findViewById(R.id.textView3_to);
        tv_menu_cancel.setOnClickListener(this);
        tv_menu_confirm.setOnClickListener(this);
        textView3_to.setOnClickListener(this);
        fillData();
        return view;
    }

    private void fillData() {
        // Any time other than "本月", including null, selects the week button.
        if ("本月".equals(sift.time)) {
            rb2Check(2);
        } else { // 默认 本周
            rb2Check(1);
        }
        // An empty level keeps the text the layout already shows.
        if(!TextUtils.isEmpty(sift.customerlevel)) {
            textView3_to.setText(sift.customerlevel);
        }
    }

    /**
     * 1 checks the week button and 2 checks the month button; any other value changes nothing.
     */
    private void rb2Check(int i) {
        switch (i) {
            case 1:
                radioGroup2.check(radioGroup2_radio1.getId());
                break;
            case 2:
                radioGroup2.check(radioGroup2_radio2.getId());
                break;
        }
    }

    /** 防止点击穿透 */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_menu_cancel:
                dismissFragment();
                break;
            case R.id.tv_menu_confirm:
                // The sift is marked changed before confirm runs, whether or not any value
                // actually differs.
                activity.setSiftChanged();
                confirm();
                dismissFragment();
                break;
            case R.id.textView3_to:
                openListFragment();
                break;
        }
    }

    /**
     * 点击确定
     */
    private void confirm() {
        // The return value reflects only the time choice. A change of level alone updates sift but
        // does not call setShouldRefresh.
        boolean shouldrefresh = setRb2Checked(radioGroup2.getCheckedRadioButtonId()); // 时间
        if(selectedLevel != null) { // 客户等级
            sift.customerlevel = selectedLevel.getLevel();
        }

        if(shouldrefresh) { // 有修改，刷新
            ((CustomVisitPieActivity) activity).setShouldRefresh();
        }
    }

    /**
     * 筛选条件：时间。选中单选按钮Id
     * @param checkId 选中的单选按钮Id
     * @return 是否刷新数据
     */
    private boolean setRb2Checked(int checkId) {
        // Falls back to "本周" when no button is checked. For example, if sift.time is "本月" and the
        // week button is checked, sift.time becomes "本周" and the method returns true.
        String radioButton = "本周";
        if (checkId == radioGroup2_radio1.getId()) {
            radioButton = "本周";
        } else if (checkId == radioGroup2_radio2.getId()) {
            radioButton = "本月";
        }
        if (!radioButton.equals(sift.time)) {
            sift.time = radioButton;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 打开 客户筛选页面(列表)
     */
    private void openListFragment() {
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        menuListFragment = new ReportCustomerMenuListFragment();
        // Targeting this fragment lets the list send the chosen level straight to onActivityResult
        // below.
        menuListFragment.setTargetFragment(this, FRAGMENT_CODE);
        transaction.setCustomAnimations(R.animator.short_menu_pop_right_in, R.animator.short_menu_pop_right_out);
        // Adding the replacement to the back stack is what lets the list's removeFragment pop it
        // off again.
        transaction.replace(R.id.list_content, menuListFragment, "menuListFragment");
        transaction.addToBackStack(null);
        // Commits even after the activity has saved its state, at the cost that this transaction
        // can be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is ignored unless the code, the OK status and the Intent all match, so a
        // failed or empty result keeps the earlier pick.
        if(requestCode == FRAGMENT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            selectedLevel = data.getParcelableExtra(ReportCustomerMenuListFragment.FRAGMENT_KEY);
            if(selectedLevel != null) {
                textView3_to.setText(selectedLevel.getLevel());
            }
        }
    }

    @Override
    public void setHideAnim(FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.animator.short_menu_pop_bottom_in, R.animator.short_menu_pop_bottom_out);
    }

    @Override
    public void removeFragment() {
        // Removal is handed to the activity, unlike the list fragment, which pops the back stack
        // itself.
        activity.removeMenuFragment();
    }

    @Override
    public boolean onBackPressedFragment() {
        // While the level list is showing, the back press goes to that list and closes only it;
        // otherwise the whole menu is dismissed.
        if(menuListFragment != null && menuListFragment.isVisible()) {
            return menuListFragment.onBackPressedFragment();
        } else {
            dismissFragment();
            return true;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // 防止点击穿透
        return true;
    }
}
