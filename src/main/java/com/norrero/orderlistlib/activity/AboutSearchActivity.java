/*
 * Lets the user pick a date range and status filters for one customer's documents, then shows the
 * matching forecast, order or outbound list in a fragment on this same screen. initView binds the
 * date fields and grids, and initData builds the three status adapters. The search button checks
 * the range through judgmentData, and showResult then builds the arguments and adds the fragment.
 * showResult and goBack share the mark flag and the fragment field, so back first removes a shown
 * list and only finishes the activity when none is shown. Dates picked in WheelViewDateActivity
 * come back through onActivityResult, keyed by request code.
 */
package com.norrero.orderlistlib.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.adapter.OrderSearchAdapter;
import com.norrero.orderlistlib.adapter.PreSearchAdapter;
import com.norrero.orderlistlib.adapter.outBoundSearchAdapter;
import com.norrero.orderlistlib.fragment.OrderFragment;
import com.norrero.orderlistlib.fragment.OutboundFragment;
import com.norrero.orderlistlib.fragment.PreOrderFragment;
import com.norrero.orderlistlib.util.DialogUtils;
import com.norrero.orderlistlib.util.SimpleDateUtil;
import com.norrero.orderlistlib.wheelView.WheelViewDateActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 客户相关订单的筛选：日期范围，加预报单、订单、出库单三组状态（只能在一组中选）。
 * 搜索后按所选的那一组在本页上显示预报单、订单或出库单列表（客户为 "accountID" extra）；
 * nothing chosen in the order and outbound groups means forecasts. Back first removes the list.
 */
public class AboutSearchActivity extends BaseActivity implements View.OnClickListener {

	// 三组状态，各组的适配器相互清除选择
	public GridView report_gridview, order_gridview, outbound_gridview;
	/**
	 * Each adapter keeps its own checked list (pre_checked, order_checked, outbound_checked), and
	 * showResult reads these to choose the list and build the status filter.
	 */
	public PreSearchAdapter sa_preOrder;
	public OrderSearchAdapter sa_order;
	public outBoundSearchAdapter sa_outBound;

	/**
	 * Button labels; the checked labels themselves, not their indexes, are what toStatus joins
	 * into the status filter.
	 */
	private String[] buttonNamePreOrder = { "全部", "新建", "客户驳回", "待客户确认", "我已驳回", "待我确认", "已提交", "已拒绝", "已取消", "已完成" };
	private String[] buttonNameOrder = { "全部", "新建", "已批准", "已提交", "已完成", "已发货", "已取消" };
	private String[] buttonNameOutbound = { "全部", "已审核", "部分退货", "已退货" };

	/**
	 * Request codes for the date picker; onActivityResult uses them to tell which field the
	 * returned time belongs to.
	 */
	private int requestCode_beginTime = 0, requestCode_endTime = 1;
	private TextView beginTime, endTime;
	private String accountID;
	/**
	 * The list fragment now added, kept so goBack can remove that same instance; mark is true
	 * while it is shown.
	 */
	private Fragment fragment;
	private boolean mark;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public int getLayout() {
		return R.layout.activity_search_about;
	}

	@Override
	public void initView() {
		top_name.setText("筛选");
		top_right_name.setVisibility(View.VISIBLE);
		top_right_name.setText("搜索");
		top_right_name.setOnClickListener(this);
		top_left_text.setOnClickListener(this);
		beginTime = (TextView) findViewById(R.id.beginTime_about);
		endTime = (TextView) findViewById(R.id.endTime_about);
		// Default range runs from day7Before to today, with today formatted as yyyy-MM-dd.
		beginTime.setText(SimpleDateUtil.day7Before());
		endTime.setText(sdf.format(new Date()));
		beginTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		report_gridview = (GridView) findViewById(R.id.report_gridview);
		order_gridview = (GridView) findViewById(R.id.order_gridview);
		outbound_gridview = (GridView) findViewById(R.id.outbound_gridview);
	}

	@Override
	public void initData() {
		// The customer id is only passed on to the list fragment, so a missing extra reaches it as
		// null.
		accountID = getIntent().getStringExtra("accountID");
		// 默认选中预报单的“全部”
		boolean[] check_arr = new boolean[buttonNamePreOrder.length];
		check_arr[0] = true;
		sa_preOrder = new PreSearchAdapter(this, buttonNamePreOrder, report_gridview, check_arr);
		sa_order = new OrderSearchAdapter(this, buttonNameOrder, order_gridview);
		sa_outBound = new outBoundSearchAdapter(this, buttonNameOutbound, outbound_gridview);
		report_gridview.setAdapter(sa_preOrder);
		order_gridview.setAdapter(sa_order);
		outbound_gridview.setAdapter(sa_outBound);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.beginTime_about) {
			// The picker gets the field's current text as "date" and returns its choice as the
			// "time" extra.
			Intent it = new Intent(this, WheelViewDateActivity.class);
			it.putExtra("date", beginTime.getText().toString());
			startActivityForResult(it, requestCode_beginTime);
		} else if (id == R.id.endTime_about) {
			Intent it = new Intent(this, WheelViewDateActivity.class);
			it.putExtra("date", endTime.getText().toString());
			startActivityForResult(it, requestCode_endTime);
		} else if (id == R.id.top_right_name) {
			// judgmentData shows its own dialog and returns true for a bad range, so the list is
			// added only when it returns false.
			if (!judgmentData()) {
				showResult();
			}
		} else if (id == R.id.top_left_text) {
			goBack();
		}
	}

	/**
	 * The order group is checked first, then outbound, and the forecast list is used only when
	 * both are empty. For example, with 新建 checked under orders, an OrderFragment gets status
	 * "新建,". customerClickable is always passed as false from here.
	 */
	private void showResult() {
		Bundle bd = new Bundle();
		bd.putString("accountID", accountID);
		bd.putString("startDate", beginTime.getText().toString());
		bd.putString("endDate", endTime.getText().toString());
		bd.putBoolean("customerClickable", false);
		if (sa_order.order_checked.size() > 0) {
			fragment = new OrderFragment();
			bd.putString("status", toStatus(sa_order.order_checked));
		} else if (sa_outBound.outbound_checked.size() > 0) {
			fragment = new OutboundFragment();
			bd.putString("status", toStatus(sa_outBound.outbound_checked));
		} else {
			fragment = new PreOrderFragment();
			// The forecast status may be null when nothing in that group is checked, which means
			// no status filter.
			bd.putString("status", toStatus(sa_preOrder.pre_checked));
		}
		fragment.setArguments(bd);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(R.id.id_content, fragment);
		ft.commit();
		// Hiding the search button while the list shows means a second fragment can't be added on
		// top of the first.
		top_right_name.setVisibility(View.GONE);
		mark = true;
	}

	/**
	 * 状态名各带一个逗号，如 "新建,已提交,"；没有选择为 null（不按状态筛选）
	 */
	private String toStatus(List<String> checked) {
		if (checked.size() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String s : checked) {
			sb.append(s).append(",");
		}
		return sb.toString();
	}

	// 结束日期不早于开始日期、不晚于今天，相隔不超过30天；有问题返回 true
	private boolean judgmentData() {
		Date beginDate = SimpleDateUtil.stringToDate(beginTime.getText().toString());
		Date endDate = SimpleDateUtil.stringToDate(endTime.getText().toString());
		// The checks run in this order and only the first failure is reported. Times are compared
		// in milliseconds, so a begin and end on the same day pass the first check.
		if (endDate.getTime() < beginDate.getTime()) {
			DialogUtils.showOneBtnComfirmAlert(this, getResources().getString(R.string.endDateGreater), null);
		} else if (endDate.getTime() > new Date().getTime()) {
			DialogUtils.showOneBtnComfirmAlert(this, getResources().getString(R.string.endDate_prompt), null);
		} else if (SimpleDateUtil.daysBetween(beginDate, endDate) > 30) {
			DialogUtils.showOneBtnComfirmAlert(this, getResources().getString(R.string.date_prompt), null);
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker closes without setting a result, and the field then keeps
		// its old text.
		if (data != null) {
			String time = data.getStringExtra("time");
			if (requestCode == requestCode_beginTime) {
				beginTime.setText(time);
			} else if (requestCode == requestCode_endTime) {
				endTime.setText(time);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key follows the same rule as the top-left button.
		goBack();
	}

	private void goBack() {
		// With a list shown, it is removed and the search button restored, so a second back
		// finishes the screen.
		if (mark) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(fragment).commit();
			top_right_name.setVisibility(View.VISIBLE);
			mark = false;
		} else {
			finish();
		}
	}
}
