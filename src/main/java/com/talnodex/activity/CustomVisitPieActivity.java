/*
 * Runs the customer visit report screen. A filter (sift) comes from the launching intent, or
 * defaults to this week and all levels, and is handed with a handler to
 * CustomerVisitDataController, which loads data and posts the results back as messages.
 * WeakerHandler turns each message code into UI work: feeding the chart fragment, filling the
 * customer list fragment, or showing alerts and toasts. The chart and list fragments share one
 * container and are swapped by hiding and showing them, with currentFragment recording the visible
 * one to steer refresh and back. A menu fragment edits the filter, and closing it reloads the
 * chart when isSiftChange is set.
 */
package com.talnodex.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customer.dao.PieData;
import com.talnodex.customer.dao.PieSerie;
import com.talnodex.dao.Customer;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.report.ReportBaseActivity;
import com.talnodex.report.module.ReportSift;
import com.talnodex.report.module.customer.CustomerVisitBarFragment;
import com.talnodex.report.module.customer.CustomerVisitDataController;
import com.talnodex.report.module.customer.CustomerVisitFormFragment;
import com.talnodex.report.module.customer.ReportCustomerVisitMenuFragment;
import com.talnodex.report.view.PieHelper;
import com.talnodex.util.DeviceTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 
 * 客户拜访报表
 */
public class CustomVisitPieActivity extends ReportBaseActivity implements
		View.OnClickListener {
	private static final int SWITCH_MAINFRAGMENT = 0;
	private View v_zhezhao;
	private TextView top_left_imgBtn;
	private TextView tv_location_refresh;
	private TextView tv_location_menu;
	private TextView tv_desc;
	private ReportSift sift;
	private CustomerVisitDataController sumController;
	/**
	 * Created first in onCreate because fetchData passes it to the controller; it holds the
	 * activity only through a weak reference.
	 */
	private WeakerHandler handler;
	private static final String SIFT = "SIFT";
	private static final String TAG_BAR = "TAG_BAR";
	private static final String TAG_FORM = "TAG_FORM";
	private CustomerVisitBarFragment barFragment;
	/**
	 * Holds whichever of barFragment or formFragment is visible; back, refresh and the switch
	 * methods compare against it by identity, not by type.
	 */
	private Fragment currentFragment;
	private CustomerVisitFormFragment formFragment;
	private ReportCustomerVisitMenuFragment menuFragment;
	/**
	 * Used as the network flag of the next reload started by closing the menu, then reset to false
	 * there.
	 */
	private boolean shouldRefresh = false;

	/**
	 * Shows the current filter's customer level in the header; it is called after each chart load
	 * and each fragment switch, so the header follows filter changes made in the menu.
	 */
	public void setDesc() {
		tv_desc.setText("客户等级：" + sift.customerlevel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the handler must exist before fetchData builds the controller, and views
		// must be bound before registListener and setDesc use them.
		handler = new WeakerHandler(this);
		setContentView(R.layout.report_customer_visit);
		fetchData();
		initView();
		registListener();
		addMainFragments();
		initData();
	}

	private void fetchData() {
		// The extra is absent on a plain launch, in which case the defaults below are used.
		sift = getIntent().getParcelableExtra("LocationSift");
		if (sift == null) {
			// 默认时间段为“本周”，默认客户级别为“全部”
			sift = new ReportSift("本周", "全部");
		}

		sumController = new CustomerVisitDataController(handler, sift);
	}

	public void initView() {
		top_left_imgBtn = (TextView) findViewById(R.id.top_left_imgBtn);
		tv_location_refresh = (TextView) findViewById(R.id.tv_location_refresh);
		tv_location_menu = (TextView) findViewById(R.id.tv_location_menu);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		v_zhezhao = findViewById(R.id.v_zhezhao);
	}

	private void registListener() {
		top_left_imgBtn.setOnClickListener(this);
		tv_location_refresh.setOnClickListener(this);
		tv_location_menu.setOnClickListener(this);
		v_zhezhao.setOnClickListener(this);
	}

	private void addMainFragments() {
		FragmentManager fm = getFragmentManager();
		// A fragment already in the container means the activity is being recreated and the
		// framework restored both fragments, so they are looked up by tag instead of being added a
		// second time.
		Fragment fragment = fm.findFragmentById(R.id.report_charts_content);
		if (fragment == null) {
			barFragment = new CustomerVisitBarFragment();
			formFragment = new CustomerVisitFormFragment();
			FragmentTransaction ft = fm.beginTransaction();
			// The list fragment is added hidden so the chart shows first; both stay attached, and
			// later switches only toggle visibility.
			ft.add(R.id.report_charts_content, formFragment, TAG_FORM).hide(formFragment)
					.add(R.id.report_charts_content, barFragment, TAG_BAR)
					.commitAllowingStateLoss();
		} else {
			barFragment = (CustomerVisitBarFragment) fm.findFragmentByTag(TAG_BAR);
			formFragment = (CustomerVisitFormFragment) fm.findFragmentByTag(TAG_FORM);
		}
		// After recreation the list stays current only if it was visible; on a fresh start
		// fragment is null, so the chart becomes current.
		currentFragment = (fragment != null && formFragment != null && !formFragment.isHidden())
				? formFragment : barFragment;
	}

	public void initData() {
		setDesc();
	}

	private void addBarFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		barFragment = new CustomerVisitBarFragment();
		ft.add(R.id.report_charts_content, barFragment).hide(formFragment)
				.commitAllowingStateLoss();
	}

	private void addFormFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		formFragment = new CustomerVisitFormFragment();
		ft.add(R.id.report_charts_content, barFragment).hide(formFragment)
				.commitAllowingStateLoss();
	}

	/**
	 * Makes the chart visible after a load: if the list is current it animates back to the chart,
	 * otherwise it re-shows a fragment that noCustomerVisitData may have hidden.
	 */
	private void showBarFragment() {
		if (currentFragment == formFragment) {
			switchMainFragment();
		} else {
			showFragments();
		}
	}

	private void showFormFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (formFragment == null) {
			formFragment = new CustomerVisitFormFragment();
			ft.add(R.id.report_charts_content, formFragment);
		} else {
			ft.show(formFragment);
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Toggles between the two fragments with mirrored slide animations and updates currentFragment
	 * to match; if currentFragment is neither, nothing happens.
	 */
	private void switchMainFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (currentFragment == barFragment) {
			ft.setCustomAnimations(R.animator.short_menu_pop_right_in,
					R.animator.short_menu_pop_left_out);
			ft.hide(barFragment).show(formFragment).commitAllowingStateLoss();
			currentFragment = formFragment;
		} else if (currentFragment == formFragment) {
			ft.setCustomAnimations(R.animator.short_menu_pop_left_in,
					R.animator.short_menu_pop_right_out);
			ft.hide(formFragment).show(barFragment).commitAllowingStateLoss();
			currentFragment = barFragment;
		}
	}

	/**
	 * Commits a transaction only when the current fragment is actually hidden.
	 */
	private void showFragments() {
		if (currentFragment != null && currentFragment.isHidden()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.show(currentFragment);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Hides the visible fragment to leave an empty area when there is no data; showFragments
	 * undoes this on the next successful chart load.
	 */
	private void hideFragments() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.hide(currentFragment);
		ft.commitAllowingStateLoss();
	}

	private void noCustomerVisitData() {
		hideFragments();
	}

	@Override
	public void onFirstResume() {
		// The first reload asks for a network request, per the flag's meaning described in
		// refreshCustomerVisit.
		refreshCustomerVisit(true);
	}

	@Override
	protected void onPause() {
		// The menu is closed first because closing it may start a reload. Pending results are still
		// delivered while paused; onDestroy drops any that remain.
		removeMenuFragment();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dropping queued messages keeps late controller results from reaching a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_imgBtn:
			doBack();
			break;
		case R.id.tv_location_refresh:
			refreshDatas();
			break;
		case R.id.tv_location_menu:
			openMenuFragment();
			break;
		default:
			break;
		}
	}

	/**
	 * Refresh reloads whichever view is visible: the chart with a network request, or the list
	 * from its first page with no selected slice (null).
	 */
	private void refreshDatas() {
		if (currentFragment == barFragment) {
			refreshCustomerVisit(true);

		} else if (currentFragment == formFragment) {
			refreshCustomersInVisit(null);
		}

	}

	/**
	 * From the list, back cancels the pending request and returns to the chart; from the chart it
	 * closes the screen.
	 */
	private void doBack() {
		if (currentFragment == formFragment) {
			cancelHttpRequest();
			switchToBarFragment();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back press is handled, not key repeats. An open menu gets first chance to
		// consume it; otherwise doBack runs and the event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (menuFragment != null) {
				if (menuFragment.onBackPressedFragment()) {
					return true;
				}
			}
			doBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void cancelHttpRequest() {
		if (sumController != null) {
			sumController.cancelRequest();
		}
	}

	private void refreshCustomerVisit(boolean eventType) {// 这里的eventType表示点击刷新按钮时，是否请求网络
		// Any running request is cancelled before a new one starts, so a stale response does not
		// overwrite the new result. The controller is rebuilt only if it is missing or has no
		// filter. Without a network connection, the dialog's button closes the screen.
		if (DeviceTools.isNetworkAvailable(this)) {
			cancelHttpRequest();
			createProgress("正在刷新数据…");
			// 生成新的数据请求类
			if (sumController == null || sumController.getSift() == null) {
				sumController = new CustomerVisitDataController(handler, sift);
			}
			sumController.loadCustomerVisitData(eventType);
		} else {
			AlertDialogWidget.getInstance(this).createAlertDialog("提示",
					"网络连接不可用，请检查网络", "确定", new AlertDialogWidget.PopupDialogClick() {
						@Override
						public void onDialogBottonButtonClick() {
							finish();
						}
					});
		}
	}

	/**
	 * Expects a three-item list in fixed order: pie series, pie helpers, pie summary. Any other
	 * size skips the chart update, but the chart fragment is still shown and the header refreshed.
	 */
	protected void onPostExecuteCustomerVisit(ArrayList lists) {
		showBarFragment();
		if (lists != null && lists.size() == 3) {
			ArrayList<PieSerie> allps = (ArrayList<PieSerie>) lists.get(0);
			ArrayList<PieHelper> pieHelperArrayList = (ArrayList<PieHelper>) lists
					.get(1);
			PieData pd = (PieData) lists.get(2);

			// A detached fragment is skipped rather than given data.
			if (barFragment != null && !barFragment.isDetached()) {
				barFragment.setMainData(allps, pieHelperArrayList, pd);
			}

		}
		setDesc();
	}

	/**
	 * Starts a fresh list load for slice ps, clearing the list first so new rows are not appended
	 * to old ones. Unlike the chart reload, the offline dialog only cancels the request instead of
	 * closing the screen.
	 */
	public void refreshCustomersInVisit(PieSerie ps) {
		if (DeviceTools.isNetworkAvailable(this)) {
			cancelHttpRequest();
			formFragment.resetMainData();
			createProgress("正在刷新数据…");
			// 生成新的数据请求类
			if (sumController == null || sumController.getSift() == null) {
				sumController = new CustomerVisitDataController(handler, sift);
			}
			sumController.loadCustomersInVisitDataFirst(ps);
		} else {
			AlertDialogWidget.getInstance(this).createAlertDialog("提示",
					"网络连接不可用，请检查网络", "确定", new AlertDialogWidget.PopupDialogClick() {
						@Override
						public void onDialogBottonButtonClick() {
							cancelHttpRequest();
						}
					});
		}

	}

	/**
	 * Loads the next page with no progress dialog and no reset, so the rows arrive through
	 * addCustomersToForm and are appended.
	 */
	public void refreshMoreCustomersInVisit() {
		if (DeviceTools.isNetworkAvailable(this)) {
			// 生成新的数据请求类
			if (sumController == null || sumController.getSift() == null) {
				sumController = new CustomerVisitDataController(handler, sift);
			}

			sumController.loadCustomersInVisitDataMore();
		} else {
			AlertDialogWidget.getInstance(this).createAlertDialog("提示",
					"网络连接不可用，请检查网络", "确定", new AlertDialogWidget.PopupDialogClick() {
						@Override
						public void onDialogBottonButtonClick() {
							cancelHttpRequest();
						}
					});
		}

	}

	private void addCustomersToForm(ArrayList<Customer> customers) {
		if (formFragment != null) {
			String str = "本周被拜访";
			// The label follows the filter's time span: "本月" selects the monthly label, and any
			// other value, such as the default "本周", keeps the weekly one.
			if ("本月".equals(sift.time)) {
				str = "本月被拜访";
			}

			formFragment.setVisittimetype(str);
			formFragment.addMainData(customers);
		}
	}

	private void noMoreCustomer() {
		if (formFragment != null) {
			formFragment.noMoreCustomer();
		}
	}

	public void switchToFormFragment() {
		// Does nothing when the list is already current, so later page loads do not replay the
		// slide animation.
		if (currentFragment != formFragment) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.short_menu_pop_right_in,
					R.animator.short_menu_pop_left_out);
			ft.hide(barFragment).show(formFragment).commitAllowingStateLoss();
			currentFragment = formFragment;
			setDesc();
		}
	}

	public void switchToBarFragment() {
		if (currentFragment != barFragment) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.short_menu_pop_left_in,
					R.animator.short_menu_pop_right_out);
			ft.hide(formFragment).show(barFragment).commitAllowingStateLoss();
			currentFragment = barFragment;
			setDesc();
		}
	}

	@Override
	public ReportSift getSift() {
		return sift;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the filter is saved; the fragments are restored by the framework and found again by
		// tag in addMainFragments.
		outState.putParcelable(SIFT, sift);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so it replaces the intent or default filter with the saved one
		// and rebuilds the controller so that later loads use it.
		if (savedInstanceState.getParcelable(SIFT) != null) {
			sift = savedInstanceState.getParcelable(SIFT);
			sumController = new CustomerVisitDataController(handler, sift);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
	 * arriving for a missing or finishing activity are dropped.
	 */
	private static class WeakerHandler extends Handler {
		private WeakReference<CustomVisitPieActivity> wr;

		public WeakerHandler(CustomVisitPieActivity wr) {
			this.wr = new WeakReference<CustomVisitPieActivity>(wr);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			final CustomVisitPieActivity activity = wr.get();
			if (activity != null && !activity.isFinishing()) {
				// The progress dialog is dismissed for every message, including codes not handled
				// below.
				activity.dissmissProgress();

				switch (msg.what) {
				case CustomerVisitDataController.SUCCESS:
					// 报表数据加载成功
					if (msg.obj != null) {
						ArrayList lists = (ArrayList<ArrayList>) msg.obj;
						activity.onPostExecuteCustomerVisit(lists);
						if (msg.arg1 == CustomerVisitDataController.IS_NEW_DATA) {
							Toast.makeText(activity, "已是最新数据",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case CustomerVisitDataController.FAIL:
					activity.noCustomerVisitData();
					break;
				// A refresh failed. The dialog wording depends on whether the device is online at
				// this moment, and any cached report carried in obj is still shown.
				case CustomerVisitDataController.NO_NET:
					// 请求失败，显示缓存数据
					if (DeviceTools.isNetworkAvailable(activity)) {
						AlertDialogWidget.getInstance(activity)
								.createAlertDialogLandspace("提示",
										"网络信号差，未更新到最新数据，请稍后再试", "确定",
										new AlertDialogWidget.PopupDialogClick() {

											@Override
											public void onDialogBottonButtonClick() {
												activity.cancelHttpRequest();
											}
										});
					} else {
						AlertDialogWidget.getInstance(activity)
								.createAlertDialogLandspace("提示",
										"网络未连接，请检查网络设置后重试", "确定",
										new AlertDialogWidget.PopupDialogClick() {

											@Override
											public void onDialogBottonButtonClick() {
												activity.cancelHttpRequest();
											}
										});
					}
					if (msg.obj != null) {
						ArrayList lists = (ArrayList<ArrayList>) msg.obj;
						activity.onPostExecuteCustomerVisit(lists);
					}

					break;
				// Both empty cases hide the chart area, with no message to the user.
				case CustomerVisitDataController.HAVE_NO_DATA:
				case CustomerVisitDataController.HAVE_NO_CUSTOM:
					activity.noCustomerVisitData();
					break;
				case CustomerVisitDataController.LEVEL_NO_CUSTOM:
					Toast.makeText(activity, "无该等级客户", Toast.LENGTH_SHORT)
							.show();
					activity.noCustomerVisitData();
					break;
				case CustomerVisitDataController.SUCESSINLEVEL:
					// 客户列表加载成功
					activity.addCustomersToForm((ArrayList) msg.obj);
					activity.switchToFormFragment();
					break;
				// The list load failed, but whatever obj carries is still added and the list shown
				// behind the dialog.
				case CustomerVisitDataController.FAILEINLEVEL:
					AlertDialogWidget.getInstance(activity)
							.createAlertDialogLandspace("提示", "网络信号差，请稍后再试",
									"确定", new AlertDialogWidget.PopupDialogClick() {

										@Override
										public void onDialogBottonButtonClick() {
											activity.cancelHttpRequest();
										}
									});
					activity.addCustomersToForm((ArrayList) msg.obj);
					activity.switchToFormFragment();
					break;
				// Unlike the failure case above, this adds any rows in obj but does not switch to
				// the list.
				case CustomerVisitDataController.NO_NETINLEVEL:
					AlertDialogWidget.getInstance(activity)
							.createAlertDialog("提示", "网络未连接，请检测网络设置后重试",
									"确定", new AlertDialogWidget.PopupDialogClick() {

										@Override
										public void onDialogBottonButtonClick() {
											activity.cancelHttpRequest();
										}
									});
					activity.addCustomersToForm((ArrayList) msg.obj);
					break;
				// Marks the list as exhausted; the toast case below only informs the user.
				case CustomerVisitDataController.NO_MOREINLEVEL:
					activity.noMoreCustomer();
					break;
				case CustomerVisitDataController.NO_MOREINLEVELTOAST:
					Toast.makeText(activity, "没有更多数据了", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		}
	}

	private void openMenuFragment() {
		// The null check stops a second tap from stacking another menu; the overlay is shown with
		// the menu and hidden again in removeMenuFragment.
		if (menuFragment == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.short_menu_pop_bottom_in,
					R.animator.short_menu_pop_bottom_out);
			menuFragment = new ReportCustomerVisitMenuFragment();
			ft.replace(R.id.fl_menu_content, menuFragment);
			ft.commitAllowingStateLoss();
			v_zhezhao.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called from outside this class so that the reload started when the menu closes requests
	 * network data.
	 */
	public void setShouldRefresh() {
		shouldRefresh = true;
	}

	@Override
	public void removeMenuFragment() {
		// Clears menuFragment so the back key and openMenuFragment see the menu as closed, and
		// pops the whole back stack.
		if (menuFragment != null) {
			v_zhezhao.setVisibility(View.GONE);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(menuFragment).commitAllowingStateLoss();
			menuFragment = null;
			getFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// isSiftChange is inherited. When set, the chart reloads with the menu's refresh flag, and
		// both flags are cleared so each change triggers one reload; this check also runs when no
		// menu was open, such as from onPause.
		if (isSiftChange) {
			refreshCustomerVisit(shouldRefresh);
			isSiftChange = false;
			shouldRefresh = false;
		}
	}
}
