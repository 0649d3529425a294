/*
 * Two tests follow a promotion application through the screens that list it. The first submits the
 * application form directly from an intent, with a period spanning today. It then checks that the
 * application-management list (module "55") shows the application and its detail. It also checks
 * that today's execution list (module "56") shows it after a refresh and that clicking it starts
 * the execution form. The second adds a customer on the server and syncs it. It opens that
 * customer's promotions from the customer page, submits a promotion there and checks that the
 * refreshed list shows the customer. The open helper resolves a module id to its activity and
 * builds it.
 */
package com.talnodex.userdefined.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talnodex.activity.CustomerDetailActivity;
import com.talnodex.activity.SalesListActivity;
import com.talnodex.config.ClassManager;
import com.talnodex.convertible.CustomerCodeDynamicActivity;
import com.talnodex.convertible.FormSteps;
import com.talnodex.convertible.PromotionDynamicActivity;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.widget.ptrListview.PtrFrameLayout;
import com.talnodex.workinfo.CircleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talnodex.fuda.salemap.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Promotions: an application the user submitted is listed by the application management
 * (module 55) with its detail, and, as it runs today, by today's execution (module 56), which
 * opens its execution form.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest extends AppTestCase {

	private static final String USER = "13900000751";

	@Test
	public void submittedApplicationIsManagedAndExecutedToday() throws Exception {
		CircleSteps.loggedIn(server, USER, true);
		CircleSteps.modulesDownloaded();
		// Builds the intent the form is given when opened as the application module, with its
		// module ids, title and button name.
		Intent apply = new Intent(RuntimeEnvironment.getApplication(), PromotionDynamicActivity.class).putExtra("moduleid", "51")
				.putExtra("modulesid", "31").putExtra("titleName", "促销申请").putExtra("btnName", "提交");
		PromotionDynamicActivity form = Robolectric.buildActivity(PromotionDynamicActivity.class, apply).setup().get();
		// One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
		long day = 24 * 3600 * 1000L;
		FormSteps.type(form, "促销主题", "夏季促销");
		// Starts yesterday and ends tomorrow in the default time zone, so today lies inside the
		// period whatever time the test runs.
		FormSteps.date(form, "开始日期", new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - day)));
		FormSteps.date(form, "结束日期", new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + day)));
		form.findViewById(R.id.top_right_text).performClick();
		FormSteps.confirm(FormSteps.alert());
		assertEquals("提交成功", FormSteps.message(FormSteps.alert()));
		// The promotion number is assigned by the server, so it is read from the user's first
		// stored form row.
		String number = server.store().rows("form", USER, 0).get(0).getAsJsonObject().get("code").getAsString();

		// Not refreshed: the list loads at setup, and the poll waits for the row carrying the
		// server's number.
		ListView applications = (ListView) open("55").findViewById(R.id.promotions_listview);
		assertTrue("application listed", waitFor(() -> applications.getChildCount() == 1
				&& CircleSteps.find(applications.getChildAt(0), "促销编号:" + number) != null));
		assertTrue(CircleSteps.find(applications.getChildAt(0), "已提交") != null);
		applications.performItemClick(applications.getChildAt(0), 0, 0);
		String detail = FormSteps.message(FormSteps.alert());
		assertTrue(detail, detail.contains("促销主题 : 夏季促销"));

		Activity today = open("56");
		((PtrFrameLayout) today.findViewById(R.id.sales_executive_listview_ptr)).startOnRefresh();
		ListView executions = (ListView) today.findViewById(R.id.sales_executive_listview);
		assertTrue("execution listed", waitFor(() -> executions.getChildCount() == 1
				&& CircleSteps.find(executions.getChildAt(0), "促销编号:" + number) != null));
		executions.performItemClick(executions.getChildAt(0), 0, 0);
		Intent execute = AccountSteps.started(PromotionDynamicActivity.class);
		// Clicking an execution row starts the form as module "52" with the execution id in the
		// intent.
		assertEquals("52", execute.getStringExtra("moduleid"));
		assertEquals("1", execute.getStringExtra("executeId"));
	}

	/** A promotion applied for from a customer's page (its related items, 促销) is listed for that customer. */
	@Test
	public void promotionAppliedFromACustomerIsListedForIt() throws Exception {
		CircleSteps.loggedIn(server, "13900000752", true);
		CircleSteps.modulesDownloaded();
		JsonObject customer = new JsonObject();
		customer.addProperty("code", "C1");
		customer.addProperty("name", "张记粮油");
		customer.addProperty("status", "0");
		// Unlike the other tests, the customer is added on the server and reaches the local table
		// through the sync below.
		server.store().addRow("customerNewV40", null, customer);
		CircleSteps.sync("v30_md_customer");
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent().putExtra("code", "C1")).setup().get();
		// Opens the customer's related promotions. The list and the form it starts are each built
		// from the intent the preceding click started.
		detail.findViewById(R.id.ll_pro).performClick();
		SalesListActivity sales = Robolectric.buildActivity(SalesListActivity.class,
				AccountSteps.started(SalesListActivity.class)).setup().get();
		sales.findViewById(R.id.top_right_text).performClick();
		CustomerCodeDynamicActivity form = Robolectric.buildActivity(CustomerCodeDynamicActivity.class,
				AccountSteps.started(CustomerCodeDynamicActivity.class)).setup().get();
		FormSteps.type(form, "促销主题", "门店满减");
		// Fixed dates: this list is filtered by customer, and the assertion checks only the
		// customer's name.
		FormSteps.date(form, "开始日期", "2026/03/01");
		FormSteps.date(form, "结束日期", "2026/03/31");
		form.findViewById(R.id.top_right_text).performClick();
		FormSteps.confirm(FormSteps.alert());
		assertEquals("提交成功", FormSteps.message(FormSteps.alert()));

		((PtrFrameLayout) sales.findViewById(R.id.promotions_listview_ptr)).startOnRefresh();
		ListView list = (ListView) sales.findViewById(R.id.promotions_listview);
		assertTrue("listed for the customer", waitFor(() -> list.getChildCount() == 1
				&& CircleSteps.find(list.getChildAt(0), "张记粮油") != null));
	}

	/**
	 * Resolves the activity class mapped to the module id and builds it through setup; the cast is
	 * unchecked.
	 */
	private static Activity open(String moduleId) {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> module = (Class<? extends Activity>) ClassManager.getExeClass(moduleId);
		return Robolectric.buildActivity(module).setup().get();
	}
}
