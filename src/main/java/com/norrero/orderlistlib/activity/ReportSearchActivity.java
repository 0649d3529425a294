/*
 * Lets the user set a date range, a set of forecast-order statuses and, in the salesman build, a
 * department and a keyword, then shows the matching forecast orders in a PreOrderFragment laid
 * over the same screen. initView fills the date fields and wires the clicks, and initData picks
 * the status labels and extra search controls by app variant. The search button reads all inputs
 * into the fragment's arguments. The boolean mark records whether that fragment is showing, and
 * goBack uses it to decide between removing the fragment and closing the screen. Selections held
 * in DataUtil are cleared on destroy and whenever the department checkbox is tapped.
 */
package com.norrero.orderlistlib.activity;

import android.app.Activity;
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
import com.norrero.orderlistlib.fragment.PreOrderFragment;
import com.norrero.orderlistlib.util.DataUtil;
import com.norrero.orderlistlib.util.FilterDataUtil;
import com.norrero.orderlistlib.util.MetaDataUtils;
import com.norrero.orderlistlib.util.PopWindowUtil;
import com.norrero.orderlistlib.util.SimpleDateUtil;
import com.norrero.orderlistlib.wheelView.WheelViewDateActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Function : 输入筛选条件查询预报单
 */
public class ReportSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Date fields hold "yyyy-MM-dd" text; all_tv holds the department selection text later read by
     * DataUtil.getEmployeeStr.
     */
    private TextView beginTime, endTime, department_tv, all_tv;
    private OrderDAO ord;//本地数据库查询对象
    private Activity context;
    private RelativeLayout department_rl;//点击查询对应部门的relativeLayout
    private LinearLayout department_ll;//包含部门选择的LinearLayout
    private CheckBox department_cb;//选择部门的checkBox

    //选择查询预报单状态的gridview
    private GridView gridview;
    /**
     * Marker shown next to the department checkbox; passed to the validator and popup and hidden
     * when the checkbox itself is tapped.
     */
    private ImageView circle_iv;
    //预报状态的适配器
    private SearchAdapter adapter;
    //预报单的fragment
    private PreOrderFragment pof;
    //包装数据的组织
    private Organization organization;
    //判断处理退回键的能否点击
    private boolean mark;
    /**
     * Reused for both date pickers; each click builds a new Intent.
     */
    private Intent it;
    //请求码
    private int requestCode_beginTime = 0, requestCode_endTime = 1;
    //客户预报单状态名称数组
    private String[] buttonNameCustomer = {
            "全部", "新建",//按订单状态查询
            "业务员驳回", "待业务员确认",
            "我已驳回", "待我确认",
            "已提交", "已拒绝",//共用
            "已取消", "已完成"//共用
    };

    //业务员预报单状态名称数组
    private String[] buttonNameSalesman = {
            "全部", "新建",//按订单状态查询
            "客户驳回", "待客户确认",
            "我已驳回", "待我确认",
            "已提交", "已拒绝",//共用
            "已取消", "已完成"//共用
    };

    /**
     * Same pattern as the dates the picker returns, so the default end date and picked dates look
     * alike.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void initView() {
        top_right_name.setVisibility(View.VISIBLE);
        top_right_name.setText("搜索");
        gridview = (GridView) findViewById(R.id.gridview);
        beginTime = (TextView) findViewById(R.id.beginTime);
        endTime = (TextView) findViewById(R.id.endTime);
        TextView other_title = (TextView) findViewById(R.id.other_title);
        other_title.setText("选择预报单状态");
        department_tv = (TextView) findViewById(R.id.department_tv);
        department_rl = (RelativeLayout) findViewById(R.id.department_rl);
        department_ll = (LinearLayout) findViewById(R.id.department_ll);
        department_cb = (CheckBox) findViewById(R.id.department_cb);
        circle_iv = (ImageView) findViewById(R.id.circle_iv);
        all_tv = (TextView) findViewById(R.id.all_tv);

        // Default range ends today; the start comes from SimpleDateUtil.day7Before().
        String date = sdf.format(new Date());
        beginTime.setText(SimpleDateUtil.day7Before());
        endTime.setText(date);
        beginTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        top_right_name.setOnClickListener(this);
        top_left_text.setOnClickListener(this);
        department_rl.setOnClickListener(this);
        department_cb.setOnClickListener(this);
        context = this;
        ord = new OrderDAO(this);
    }

    @Override
    public void initData() {
        //客户显示的是业务员上报的预报单，搜索栏不显示
        //业务员显示所有的预报单，搜索栏显示部门和业务员姓名


        if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemap")) {//业务员
            adapter = new SearchAdapter(this, buttonNameSalesman);
            gridview.setAdapter(adapter);
            department_ll.setVisibility(View.VISIBLE);
            // Department may be null, in which case department_tv keeps its layout text.
            organization = ord.getDepartment();
            if (organization != null) {
                department_tv.setText(organization.getName());
            }
            //显示搜索栏
            key_et.setVisibility(View.VISIBLE);
            key_et.setHint("请输入预报单关键字...");
        } else {//客户
            adapter = new SearchAdapter(this, buttonNameCustomer);
            gridview.setAdapter(adapter);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_search_order;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each date field opens the wheel picker seeded with its current text; the result comes
        // back in onActivityResult under that field's request code.
        if (id == R.id.beginTime) {
            it = new Intent(this, WheelViewDateActivity.class);
            it.putExtra("date", beginTime.getText().toString());
            startActivityForResult(it, requestCode_beginTime);
        } else if (id == R.id.endTime) {
            it = new Intent(this, WheelViewDateActivity.class);
            it.putExtra("date", endTime.getText().toString());
            startActivityForResult(it, requestCode_endTime);
        } else if (id == R.id.top_right_name) {
            String begin_time = beginTime.getText().toString();
            String end_time = endTime.getText().toString();
            //判断合理性
            if (!FilterDataUtil.judgmentData(this, begin_time, end_time, department_cb, circle_iv)) {
                // Keyword editing is locked while results show; goBack unlocks it.
                key_et.setEnabled(false);
                FragmentTransaction ft = getFragmentManager().beginTransaction();//创建一个fragment管理器对象
                pof = new PreOrderFragment();//创建fragment对象
                Bundle bd = new Bundle();//创建一个bundle对象，发送给fragment
                //把相关参数发送到fragment
                bd.putString("status", DataUtil.getStatusStr(adapter));//订单状态
                bd.putString("startDate", beginTime.getText().toString());//开始日期
                bd.putString("endDate", endTime.getText().toString());//结束日期
                bd.putString("keyword", key_et.getText().toString());//搜索关键词
                // Department/employee filter is built from all_tv and the DataUtil selections
                // through the DAO.
                bd.putString("organizationCode", DataUtil.getEmployeeStr(all_tv, ord));
                bd.putBoolean("customerClickable", true);//用户
                bd.putString("mark", "foreCast");
                pof.setArguments(bd);   //绑定fragment的数据
                ft.add(R.id.id_content, pof);
                ft.commit();
                // Hiding the search button keeps a second fragment from being stacked while mark
                // is true.
                top_right_name.setVisibility(View.GONE);
                mark = true;
            }
        } else if (id == R.id.top_left_text) {
            goBack();
        } else if (id == R.id.department_rl) {
            PopWindowUtil.showDepartmentPop(this, department_cb, circle_iv, all_tv);
        } else if (id == R.id.department_cb) {
            // Toggling the checkbox drops earlier picks in DataUtil; checked shows the "all"
            // label, unchecked leaves all_tv empty.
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

    //返回标记
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, such as when the picker is backed out of, leaves both dates unchanged.
        if (data != null) {
            String time = data.getStringExtra("time");
            switch (requestCode) {
                case 0://开始时间
                    beginTime.setText(time);
                    break;
                case 1://结束时间
                    endTime.setText(time);
                    break;
                default:
                    break;
            }
        }
    }

    //点击物理返回
    @Override
    public void onBackPressed() {
        goBack();
    }

    //处理返回事件
    private void goBack() {
        //点击返回，判断mark是否为true,如果是true则移除fragment,mark设为flase
        //如果为false则finish本界面
        if (mark) {
            key_et.setEnabled(true);
            FragmentTransaction ft = getFragmentManager().beginTransaction();//创建一个fragment管理器对象
            ft.remove(pof).commit();
            top_right_name.setVisibility(View.VISIBLE);
            mark = false;
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        //界面销毁，清空DataUtil中的数据，调用finish（）方法会执行onDestroy（）方法
        DataUtil.clearAllData();
        super.onDestroy();
    }
}
