/*
 * Follows an order from placement to its detail view. The server gets its shipped data, the user
 * logs in, modules are downloaded, products are synced and a customer is written to the local
 * table. The order list, resolved from module "30", starts the add form. The form is filled, a
 * product is picked in ProductListActivity and the picker's result is handed back to the form. The
 * form is then submitted and confirmed. The order code is read from the server's stored form rows.
 * The same list is refreshed, its single row is checked, and clicking it shows the order's fields.
 */
package com.talnodex.userdefined.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.talnodex.activity.ProductListActivity;
import com.talnodex.config.ClassManager;
import com.talnodex.convertible.DynamicIncreasedActivity;
import com.talnodex.convertible.FormSteps;
import com.talnodex.exreport.widget.AlertActivity;
import com.talnodex.standin.server.ShippedData;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.util.db.DbOperator;
import com.talnodex.workinfo.CircleSteps;
import com.talnodex.widget.ptrListview.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

/**
 * Order records (module 30): an order placed from the order list comes back by the sync
 * as a record of its customer, and opening it shows the order as the server holds it, with the
 * product picked for it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderManagerActivityTest extends AppTestCase {

	@Test
	public void placedOrderIsListedAfterRefreshAndOpensItsDetail() throws Exception {
		// Loads the server's shipped data before login, so the login and the syncs below answer
		// with it.
		ShippedData.given(server);
		CircleSteps.loggedIn(server, "13900000731", true);
		CircleSteps.modulesDownloaded();
		// Syncs products so that the picker has rows to list; two are expected below.
		CircleSteps.sync("v30_md_product");
		ContentValues customer = new ContentValues();
		customer.put("code", "C0007");
		customer.put("name", "西城农资店");
		customer.put("status", "0");
		// The customer is inserted locally rather than synced, so the form's customer picker can
		// find it by name.
		DbOperator.getInstance(RuntimeEnvironment.getApplication()).insertSql("v30_md_customer", null, customer);

		@SuppressWarnings("unchecked")
		Class<? extends Activity> module = (Class<? extends Activity>) ClassManager.getExeClass("30");
		Activity orders = Robolectric.buildActivity(module).setup().get();
		orders.findViewById(R.id.top_right_text).performClick();
		// Robolectric only records the started intent, so the form is built from that intent by
		// hand. The same pattern is used for the picker.
		Intent add = AccountSteps.started(DynamicIncreasedActivity.class);
		DynamicIncreasedActivity form = Robolectric.buildActivity(DynamicIncreasedActivity.class, add).setup().get();
		FormSteps.pick(form, "客户", "西城农资店");
		FormSteps.type(form, "数量", "12");
		form.findViewById(R.id.ll_info_add).performClick();
		Intent pick = AccountSteps.started(ProductListActivity.class);
		ProductListActivity picker = Robolectric.buildActivity(ProductListActivity.class, pick).setup().get();
		ListView products = (ListView) picker.findViewById(R.id.listview);
		assertTrue(waitFor(() -> products.getAdapter().getCount() == 2));
		// Clicks position 1, the second product. Its name is the product expected in the detail at
		// the end.
		products.performItemClick(products.getAdapter().getView(1, null, products), 1, 0);
		// Delivers the picker's result intent to the form as an activity result with request code
		// 3.
		Shadows.shadowOf(form).receiveResult(pick, 3, Shadows.shadowOf(picker).getResultIntent());
		form.findViewById(R.id.top_right_text).performClick();
		FormSteps.confirm(FormSteps.alert());
		assertEquals("提交成功", FormSteps.message(FormSteps.alert()));
		// The order code is assigned on the server side, so it is read from the first stored form
		// row of this user.
		String orderNum = server.store().rows("form", "13900000731", 0).get(0).getAsJsonObject().get("code").getAsString();

		// back in the list, pulled down to refresh
		((PtrFrameLayout) orders.findViewById(R.id.order_ptr)).startOnRefresh();
		ListView list = (ListView) orders.findViewById(R.id.order_listview);
		// Waits for exactly one row that shows the server's order code after its label.
		assertTrue("order listed", waitFor(() -> list.getChildCount() == 1
				&& CircleSteps.find(list.getChildAt(0), "订单编号:" + orderNum) != null));
		assertTrue(CircleSteps.find(list.getChildAt(0), "西城农资店") != null);
		assertTrue(CircleSteps.find(list.getChildAt(0), "已提交") != null);

		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertActivity detail = FormSteps.alert();
		String text = FormSteps.message(detail);
		// The detail lists each field as "label : value"; the failing text is passed as the
		// message to ease diagnosis.
		assertTrue(text, text.contains("客户 : 西城农资店"));
		assertTrue(text, text.contains("数量 : 12"));
		assertTrue(text, text.contains("产品 : 猪饲料"));
	}
}
