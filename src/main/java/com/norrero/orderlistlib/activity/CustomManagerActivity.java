/*
 * Shows one customer's details in four switchable tab fragments, plus an optional related-orders
 * panel laid over them. initView wires the listeners and creates the DAO, and initData reads the
 * customer from the Intent, sets the title and starts a background request. The server reply comes
 * back through the Handler, is kept in the json field and is handed to each tab fragment as its
 * "data" argument when that fragment is first created. The mark flag records whether the orders
 * panel is open, which decides what the top-right button and the back action do.
 */
package com.norrero.orderlistlib.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.Organization;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.fragment.CreditAmountFragment;
import com.norrero.orderlistlib.fragment.CustomerBalanceFragment;
import com.norrero.orderlistlib.fragment.PreOrderFragment;
import com.norrero.orderlistlib.fragment.RebatePoolFragment;
import com.norrero.orderlistlib.fragment.TicketCustomerFragment;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.net.ServiceResponse;
import com.norrero.orderlistlib.util.AccoutData;
import com.norrero.orderlistlib.util.Constant;
import com.norrero.orderlistlib.util.MetaDataUtils;
import com.norrero.orderlistlib.util.NetworkUtil;
import com.norrero.orderlistlib.util.SimpleDateUtil;
import com.norrero.orderlistlib.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户管理Activity 类
 * 该Activity 主要是展示客户的一些信息
 */
public class CustomManagerActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Each tab fragment is created lazily on its first selection and afterwards only shown or
	 * hidden, so its arguments are fixed at creation.
	 */
	private TicketCustomerFragment fmTicketCustomer;

	private RebatePoolFragment fmRebatePool;
	private CustomerBalanceFragment fmCustomerBalance;
	private CreditAmountFragment fmCreditAmount;
	private String accountID;
	private PreOrderFragment pof;
	/**
	 * True while the related-orders PreOrderFragment (pof) is attached in id_content_other.
	 */
	private boolean mark;
	private OrderDAO od;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String account;
	/**
	 * Set just before finish(), after which showFragment and hideFragments stop committing
	 * transactions.
	 */
	private boolean back;
	private Context context;
	private String json;

	@Override
	public void initData() {
		Intent it = getIntent();// 获取启动该内容页面的Intent
		accountID = it.getStringExtra(Constant.accountID);// 客户的 ID
		account = it.getStringExtra("account");// 从上个页面传递过来的客户名称
		// Names over six characters are cut for the title bar, e.g. "ABCDEFGHI" becomes
		// "ABCDEF...".
		if (!TextUtils.isEmpty(account) && account.length() > 6) {
			account = account.substring(0, 6) + "...";
			// 如果客户的名称存在,并且长度超过了6 ,则总头部的标题栏按照6个字的长度设置;
		}

		// An empty string rather than null keeps the accountID field present in the request built
		// by getJson.
		if (TextUtils.isEmpty(accountID)) {
			accountID = "";
		}

		setName();// 设置顶部的 名称

		sync();// 请求数据
	}

	/** 设置顶部对应的客户名称 */
	private void setName() {
		if (TextUtils.isEmpty(account)) {
			// od is assigned only in initView, so this call must come after it.
			Organization org = od.getSalesman();// 从数据库中获取该员工对象的信息
			if (org != null) {
				top_name.setText(org.getName());// 设置顶部的名称 为该员工的名称
			}
		} else {
			top_name.setText(account);// 设置顶部的名称 为客户的名称
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_customer_manager;// 该Activity 对应的layout 布局文件
	}

	@Override
	public void initView() {
		context = this;

		RadioGroup rg = (RadioGroup) findViewById(R.id.radiogroup);
		rg.setOnCheckedChangeListener(this);

		// The related-orders button is shown only when the app version reported by MetaDataUtils
		// equals this one value.
		if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals(
				"cn.talnodex.fuda.salemap")) {
			top_right_name.setVisibility(View.VISIBLE);
			top_right_name.setText("相关订单");
			top_right_name.setOnClickListener(this);
		}

		top_left_text.setOnClickListener(this);

		od = new OrderDAO(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_ticket_customer) {
			showFragment(0);
		} else if (checkedId == R.id.rb_rebate_pool) {
			showFragment(1);
		} else if (checkedId == R.id.rb_credit_amount) {
			showFragment(2);
		} else if (checkedId == R.id.rb_customer_balance) {
			showFragment(3);
		}
	}

	/**
	 * The index matches the radio button order in onCheckedChanged: 0 ticket customers, 1 rebate
	 * pool, 2 credit amount, 3 customer balance.
	 */
	public void showFragment(int index) {
		FragmentManager fm = getFragmentManager();
		// Hiding is committed in its own transaction before this one, so only the selected
		// fragment ends up visible.
		hideFragments();// 隐藏所有的Fragment
		FragmentTransaction ft = fm.beginTransaction();// 开启一个Fragment事务

		Bundle bd = new Bundle();// 存储将要传递给 Fragment 的数据
		// json is null until the server reply arrives, and a fragment created before then keeps
		// the null argument.
		bd.putString("data", json);

		switch (index) {
		case 0:
			if (fmTicketCustomer != null) {
				ft.show(fmTicketCustomer);
			} else {
				fmTicketCustomer = new TicketCustomerFragment();
				fmTicketCustomer.setArguments(bd);
				ft.add(R.id.id_content, fmTicketCustomer);
			}
			break;
		case 1:
			if (fmRebatePool != null) {
				ft.show(fmRebatePool);
			} else {
				fmRebatePool = new RebatePoolFragment();
				fmRebatePool.setArguments(bd);
				ft.add(R.id.id_content, fmRebatePool);
			}
			break;
		case 2:
			if (fmCreditAmount != null) {
				ft.show(fmCreditAmount);
			} else {
				fmCreditAmount = new CreditAmountFragment();
				fmCreditAmount.setArguments(bd);
				ft.add(R.id.id_content, fmCreditAmount);
			}
			break;
		case 3:
			if (fmCustomerBalance != null) {
				ft.show(fmCustomerBalance);
			} else {
				fmCustomerBalance = new CustomerBalanceFragment();
				fmCustomerBalance.setArguments(bd);
				ft.add(R.id.id_content, fmCustomerBalance);
			}
			break;
		}

		if (!back) {
			ft.commitAllowingStateLoss();
		}
	}

	// 隐藏所有的Fragment
	public void hideFragments() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();// 重新开启一个新的事务

		if (fmRebatePool != null) {
			ft.hide(fmRebatePool);
		}
		if (fmCustomerBalance != null) {
			ft.hide(fmCustomerBalance);
		}
		if (fmTicketCustomer != null) {
			ft.hide(fmTicketCustomer);
		}
		if (fmCreditAmount != null) {
			ft.hide(fmCreditAmount);
		}

		if (!back) {
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_right_name) {
			// The button toggles meaning: with the panel closed it opens the orders panel, and
			// with it open it launches the search screen (request code 0).
			if (mark) {
				Intent it = new Intent(context, AboutSearchActivity.class);
				it.putExtra("accountID", accountID);
				startActivityForResult(it, 0);
			} else {
				String date = sdf.format(new Date());
				// The panel starts with the range from SimpleDateUtil.day7Before() up to today in
				// yyyy-MM-dd.
				String startDate = SimpleDateUtil.day7Before();
				String endDate = date;

				top_name.setText("相关订单");
				top_right_name.setText("筛选");

				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Bundle bd = new Bundle();
				bd.putString("accountID", accountID);
				bd.putString("startDate", startDate);
				bd.putString("endDate", endDate);
				// Tells the order list not to make customer entries clickable, since the customer
				// is already fixed here.
				bd.putBoolean("customerClickable", false);

				pof = new PreOrderFragment();
				pof.setArguments(bd);
				ft.add(R.id.id_content_other, pof).commit();

				mark = true;
			}
		} else if (id == R.id.top_left_text) {
			back();
		}
	}

	/**
	 * Shared by the title-bar back text and the system back key: the first press closes an open
	 * orders panel, and only a press with it closed finishes the activity.
	 */
	private void back() {
		if (mark) {
			// Restores the title to the customer or salesman name that the panel replaced with
			// "相关订单".
			setName();
			top_right_name.setText("相关订单");

			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(pof).commit();

			mark = false;
		} else {
			back = true;
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/*
	 * 返回客户详情请求参数的json
	 */
	private JSONObject getJson() {
		JSONObject jsb = null;
		try {
			jsb = new JSONObject();
			// The deviceId field is filled with the stored account value from AccoutData.
			jsb.put("deviceId", AccoutData.getInstance(this).getAccount());
			jsb.put("channel", "andriod");
			jsb.put("accountID", accountID);
			jsb.put("method", "accountDetail");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsb;
	}

	private void sync() {
		// Without a network a toast is shown and no dialog or request is started, so no tab
		// fragment is ever created.
		if (NetworkUtil.isNetworkAvailable(this)) {// 网络可用

			showProcessDialog("请稍候...");// 显示一个对话框

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread, and the outcome is delivered to handler as
					// GET_DATA_SUCCESS or GET_DATA_FAIL.
					new ServerInteractive(CustomManagerActivity.this)
							.sendRequest(
									ServerInteractive.URL
											+ ServerInteractive.SERVICE_URL_GET_USER_INFO,
									getJson(), handler,
									new ServiceResponse() {
										@Override
										public void onResponse(int responCode,
												String respon) {
										}
									});
				}
			}).start();
		} else {
			ToastUtils.showToast(this, getString(R.string.network_nnavailable));
		}
	}

	private void jsonFormat(String respon) {
		try {
			JSONObject json = new JSONObject(respon);

			int result = json.getInt("result");
			String message = json.getString("message");

			// Only a result of 1 surfaces the server message, and a malformed reply is just
			// logged.
			if (result == 1) {
				ToastUtils.showToast(this, message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ServerInteractive.GET_DATA_SUCCESS:// 访问成功
				dismissProcessDialog();
				json = (String) msg.obj;
				jsonFormat(json);
				// Opening the first tab here is what passes the stored reply into the fragments.
				// On failure, only the dialog is dismissed and no tab is shown.
				showFragment(0);
				break;
			case ServerInteractive.GET_DATA_FAIL:// 访问错误
				dismissProcessDialog();
				break;
			}
		}
	};
}
