/*
 * A search screen for outbound orders. The user sets a date range (seven days before today through
 * today by default) and picks statuses in a grid. In one app variant they can also pick a
 * department and type a keyword. The search button then adds an OutboundFragment over the form,
 * with these criteria as its arguments. The mark flag and the obf field record whether that
 * fragment is showing, so back and the top-left button first remove it and restore the form, and
 * only close the screen when no result is shown. Dates are edited in WheelViewDateActivity, whose
 * result comes back under request code 0 or 1.
 */
package com.norrero.orderlistlib.activity;

import android.app.FragmentManager;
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
import com.norrero.orderlistlib.fragment.OutboundFragment;
import com.norrero.orderlistlib.util.DataUtil;
import com.norrero.orderlistlib.util.FilterDataUtil;
import com.norrero.orderlistlib.util.MetaDataUtils;
import com.norrero.orderlistlib.util.PopWindowUtil;
import com.norrero.orderlistlib.util.SimpleDateUtil;
import com.norrero.orderlistlib.wheelView.WheelViewDateActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OutboundSearchActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridview;
    private TextView beginTime, endTime;
    private Intent it;
    /**
     * Request codes for the begin and end date pickers. onActivityResult switches on the literals
     * 0 and 1, so changing these values means changing those cases too.
     */
    private int requestCode_beginTime = 0, requestCode_endTime = 1;
    private SearchAdapter adapter;
    /**
     * Labels given to SearchAdapter for the status grid. DataUtil.getStatusStr reads the chosen
     * statuses back from the adapter when the search runs.
     */
    private String[] buttonName = new String[]{"全部", "已审核", "部分退货", "已退货"};
    private TextView department_tv, all_tv;
    private RelativeLayout department_rl;
    private LinearLayout department_ll;
    private CheckBox department_cb;
    private ImageView circle_iv;
    private OrderDAO ord;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void initView() {
        top_right_name.setVisibility(View.VISIBLE);
        top_right_name.setText("搜索");
        gridview = (GridView) findViewById(R.id.gridview);
        beginTime = (TextView) findViewById(R.id.beginTime);
        endTime = (TextView) findViewById(R.id.endTime);
        TextView other_title = (TextView) findViewById(R.id.other_title);
        other_title.setText("选择出库单状态");
        department_tv = (TextView) findViewById(R.id.department_tv);
        department_rl = (RelativeLayout) findViewById(R.id.department_rl);
        department_ll = (LinearLayout) findViewById(R.id.department_ll);
        department_cb = (CheckBox) findViewById(R.id.department_cb);
        circle_iv = (ImageView) findViewById(R.id.circle_iv);
        all_tv = (TextView) findViewById(R.id.all_tv);
        // The end date defaults to today in sdf's yyyy-MM-dd form and the begin date to
        // SimpleDateUtil.day7Before(). These strings are passed unchanged to the date picker and
        // to the fragment arguments.
        String date = sdf.format(new Date());
        beginTime.setText(SimpleDateUtil.day7Before());
        endTime.setText(date);
        beginTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        top_right_name.setOnClickListener(this);
        top_left_text.setOnClickListener(this);
        department_rl.setOnClickListener(this);
        department_cb.setOnClickListener(this);
        // initData and the department search in onClick both use ord, so it has to be created here
        // in initView.
        ord = new OrderDAO(this);
    }

    @Override
    public void initData() {
        adapter = new SearchAdapter(this, buttonName);
        gridview.setAdapter(adapter);
        // The department row and the keyword box are made visible only when
        // MetaDataUtils.getAPPVersion returns exactly this value. In every other case they keep
        // their layout visibility.
        if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemap")) {
            department_ll.setVisibility(View.VISIBLE);
            Organization organization = ord.getDepartment();
            // getDepartment can return null, and then department_tv keeps its layout text.
            if (organization != null) {
                department_tv.setText(organization.getName());
            }
            key_et.setVisibility(View.VISIBLE);
            key_et.setHint("请输入出库单关键字...");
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
            it.putExtra("date", beginTime.getText().toString());
            // The current text is the picker's starting date. The chosen date comes back in
            // onActivityResult under this request code.
            startActivityForResult(it, requestCode_beginTime);
        } else if (id == R.id.endTime) {
            it = new Intent(this, WheelViewDateActivity.class);
            it.putExtra("date", endTime.getText().toString());
            startActivityForResult(it, requestCode_endTime);
        } else if (id == R.id.top_right_name) {
            String begin_time = beginTime.getText().toString();
            String end_time = endTime.getText().toString();
            // The search goes ahead only when FilterDataUtil.judgmentData returns false for these
            // dates and department controls. Otherwise the form stays as it is.
            if (!FilterDataUtil.judgmentData(this, begin_time, end_time, department_cb, circle_iv)) {
                // The keyword box is locked while results are shown; goBack enables it again.
                key_et.setEnabled(false);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Each search creates a new fragment and keeps it in obf, so goBack can remove
                // exactly this instance.
                obf = new OutboundFragment();
                Bundle bd = new Bundle();
                bd.putString("status", DataUtil.getStatusStr(adapter));
                bd.putString("startDate", beginTime.getText().toString());
                bd.putString("endDate", endTime.getText().toString());
                bd.putString("keyword", key_et.getText().toString());
                // The organization code is built from the department selection text in all_tv,
                // using the DAO.
                bd.putString("organizationCode",DataUtil.getEmployeeStr(all_tv,ord));
                obf.setArguments(bd);
                ft.add(R.id.id_content, obf);
                ft.commit();
                // Hiding the search button stops a second fragment being stacked on the first.
                // mark tells goBack that a fragment has to be removed.
                top_right_name.setVisibility(View.GONE);
                mark = true;
            }
        } else if (id == R.id.top_left_text) {
            goBack();
        } else if (id == R.id.department_rl) {
            PopWindowUtil.showDepartmentPop(this, department_cb, circle_iv, all_tv);
        } else if (id == R.id.department_cb) {
            // Each toggle drops the earlier department selection through DataUtil.clearAllData.
            // When checked, all_tv shows R.string.all; when unchecked it is left empty.
            // getEmployeeStr reads all_tv later.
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

    /**
     * True while a fragment added by the search is on screen. goBack uses it to choose between
     * removing obf and finishing.
     */
    private boolean mark;
    private OutboundFragment obf;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns no intent leaves both date fields unchanged.
        if (data != null) {
            String time = data.getStringExtra("time");
            switch (requestCode) {
                // Cases 0 and 1 match requestCode_beginTime and requestCode_endTime.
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
     * 点击返回键或 左上角按钮的处理方法
     */
    private void goBack() {
        // While results are showing, back removes only the fragment and restores the keyword box
        // and search button. The screen itself stays open.
        if (mark) {
            key_et.setEnabled(true);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(obf).commit();
            top_right_name.setVisibility(View.VISIBLE);
            mark = false;
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the data DataUtil keeps, so a later screen does not see this screen's department
        // selection.
        DataUtil.clearAllData();
        super.onDestroy();
    }
}
