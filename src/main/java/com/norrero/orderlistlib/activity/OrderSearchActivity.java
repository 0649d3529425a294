/*
 * Order search form: the user picks a date range and order statuses from a grid, plus a department
 * and keyword for one app identifier. Pressing the search button validates the input and overlays
 * an OrderFragment on id_content, with the criteria as arguments; the mark flag records that the
 * fragment is shown. Back and the left title button both go through goBack, which removes the
 * results fragment first and finishes the activity only when no results are shown. Dates are
 * edited in WheelViewDateActivity, whose result returns to onActivityResult keyed by request code.
 */
package com.norrero.orderlistlib.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.adapter.SearchAdapter;
import com.norrero.orderlistlib.been.Organization;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.fragment.OrderFragment;
import com.norrero.orderlistlib.util.DataUtil;
import com.norrero.orderlistlib.util.FilterDataUtil;
import com.norrero.orderlistlib.util.MetaDataUtils;
import com.norrero.orderlistlib.util.PopWindowUtil;
import com.norrero.orderlistlib.util.SimpleDateUtil;
import com.norrero.orderlistlib.wheelView.WheelViewDateActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderSearchActivity extends BaseActivity implements View.OnClickListener {

    private TextView beginTime, endTime, department_tv, all_tv;
    private GridView gridview;
    /**
     * Gives the "yyyy-MM-dd" form used for the default end date.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Status labels shown in the grid; DataUtil.getStatusStr reads the user's selection back from
     * the adapter built on them.
     */
    private String[] buttonName = {"全部", "新建", "已批准", "已提交", "已完成", "已发货", "已取消"};
    private SearchAdapter adapter;
    /**
     * Request codes 0 and 1; onActivityResult switches on these same literal values, so they must
     * stay in step.
     */
    private int requestCode_beginTime = 0, requestCode_endTime = 1;
    private RelativeLayout department_rl;
    private LinearLayout department_ll;
    private CheckBox department_cb;
    private ImageView circle_iv;
    /**
     * True while the results fragment held in of is on screen.
     */
    private boolean mark;
    private Intent it;
    private OrderFragment of;
    private OrderDAO ord;

    @Override
    public void initView() {
        top_right_name.setVisibility(View.VISIBLE);
        top_right_name.setText("搜索");
        gridview = (GridView) findViewById(R.id.gridview);
        beginTime = (TextView) findViewById(R.id.beginTime);
        endTime = (TextView) findViewById(R.id.endTime);
        TextView other_title = (TextView) findViewById(R.id.other_title);
        other_title.setText("选择订单状态");
        department_tv = (TextView) findViewById(R.id.department_tv);
        department_rl = (RelativeLayout) findViewById(R.id.department_rl);
        department_ll = (LinearLayout) findViewById(R.id.department_ll);
        department_cb = (CheckBox) findViewById(R.id.department_cb);
        circle_iv = (ImageView) findViewById(R.id.circle_iv);
        all_tv = (TextView) findViewById(R.id.all_tv);

        // The default range runs from SimpleDateUtil.day7Before() to today.
        String date = sdf.format(new Date());
        beginTime.setText(SimpleDateUtil.day7Before());
        endTime.setText(date);
        beginTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        top_right_name.setOnClickListener(this);
        top_left_text.setOnClickListener(this);
        department_rl.setOnClickListener(this);
        department_cb.setOnClickListener(this);
        // Created here so that initData and the search button can read the department through it.
        ord = new OrderDAO(this);
    }

    @Override
    public void initData() {
        adapter = new SearchAdapter(this, buttonName);
        gridview.setAdapter(adapter);

        // The department picker and keyword field are shown only when MetaDataUtils.getAPPVersion
        // returns exactly this value; otherwise both keep their layout visibility.
        if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemap")) {
            department_ll.setVisibility(View.VISIBLE);
            Organization organization = ord.getDepartment();
            if (organization != null) {
                department_tv.setText(organization.getName());
            }
            key_et.setVisibility(View.VISIBLE);
            key_et.setHint("请输入订单关键字...");
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_search_order;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.beginTime) {
            it = new Intent(this, WheelViewDateActivity.class);
            // The current text is passed so the picker can open on the date already shown.
            it.putExtra("date", beginTime.getText().toString());
            startActivityForResult(it, requestCode_beginTime);
        } else if (id == R.id.endTime) {
            it = new Intent(this, WheelViewDateActivity.class);
            it.putExtra("date", endTime.getText().toString());
            startActivityForResult(it, requestCode_endTime);
        } else if (id == R.id.top_right_name) {
            String begin_time = beginTime.getText().toString();
            String end_time = endTime.getText().toString();
            // Search proceeds only when judgmentData returns false; the keyword box is locked
            // while results are shown and unlocked again in goBack.
            if (!FilterDataUtil.judgmentData(this, begin_time, end_time, department_cb, circle_iv)) {
                key_et.setEnabled(false);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                of = new OrderFragment();
                Bundle bd = new Bundle();
                bd.putString("status", DataUtil.getStatusStr(adapter));
                bd.putString("startDate", beginTime.getText().toString());
                bd.putString("endDate", endTime.getText().toString());
                bd.putString("keyword", key_et.getText().toString());
                // The organization code comes from DataUtil using all_tv and the DAO, so it
                // reflects the department picker state.
                bd.putString("organizationCode", DataUtil.getEmployeeStr(all_tv, ord));
                of.setArguments(bd);
                ft.add(R.id.id_content, of);
                ft.commit();
                top_right_name.setVisibility(View.GONE);
                mark = true;
            }
        } else if (id == R.id.top_left_text) {
            goBack();
        } else if (id == R.id.department_rl) {
            PopWindowUtil.showDepartmentPop(this, department_cb, circle_iv, all_tv);
        } else if (id == R.id.department_cb) {
            CheckBox cb = (CheckBox) v;
            circle_iv.setVisibility(View.GONE);
            DataUtil.clearAllData();
            if (cb.isChecked()) {
                all_tv.setText(getResources().getString(R.string.all));
            } else {
                all_tv.setText("");
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent leaves both dates unchanged.
        if (data != null) {
            String time = data.getStringExtra("time");
            switch (requestCode) {
                // Case 0 is requestCode_beginTime and case 1 is requestCode_endTime; a picked date
                // replaces only the field that opened the picker.
                case 0:
                    beginTime.setText(time);
                    break;
                case 1:
                    endTime.setText(time);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Removing the fragment restores the search button and clears mark, so a second back press
     * finishes the activity.
     */
    private void goBack() {
        if (mark) {
            key_et.setEnabled(true);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(of).commit();
            top_right_name.setVisibility(View.VISIBLE);
            mark = false;
        } else {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // DataUtil is used through static calls, so its department selection is cleared here to
        // keep it out of the next search screen.
        DataUtil.clearAllData();
        super.onDestroy();
    }
}
