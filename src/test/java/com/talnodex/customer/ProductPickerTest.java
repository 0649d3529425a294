/*
 * Tests the product picker with a trial account. Two products are synced and ModuleParser is
 * loaded. The order screen's top-right button opens the order form, and the form's add-info button
 * starts ProductListActivity. The picker is built from that started intent, and its result is fed
 * back to the form with receiveResult using the same intent. The result has code 3 and carries the
 * picked Product under "key". The form adds a row for it in info_ctrl. The second test types into
 * that row's price field and checks that at most two decimals are kept.
 */
package com.talnodex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.activity.ProductListActivity;
import com.talnodex.convertible.DynamicIncreasedActivity;
import com.talnodex.dao.Product;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.userdefined.order.OrderManagerActivity;
import com.talnodex.util.ModuleParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

/** The product picker, opened from an order form, lists the synced products, narrows them by search and returns the one picked to the form. */
@RunWith(RobolectricTestRunner.class)
public class ProductPickerTest extends AppTestCase {

	@Test
	public void productPickedForAnOrderShowsInTheForm() throws Exception {
		CustomerSteps.loggedIn(server);
		CustomerSteps.row(server, "productV302", "id", "1", "code", "P001", "name", "玉米种子", "name_py", "yumi",
				"supply_price", "12");
		CustomerSteps.row(server, "productV302", "id", "2", "code", "P002", "name", "猪饲料", "name_py", "zhusiliao",
				"supply_price", "80");
		CustomerSteps.sync("v30_md_product");
		// the work tab has loaded the modules; the order form's product list opens the picker
		ModuleParser.load(RuntimeEnvironment.getApplication());
		// Tapping the order screen's top-right text starts the order form.
		Robolectric.buildActivity(OrderManagerActivity.class).setup().get().findViewById(R.id.top_right_text).performClick();
		DynamicIncreasedActivity form = CustomerSteps.open(DynamicIncreasedActivity.class);
		form.findViewById(R.id.ll_info_add).performClick();
		// pick is kept both to build the picker and as the request intent when the result goes
		// back to the form.
		Intent pick = AccountSteps.started(ProductListActivity.class);

		ProductListActivity picker = Robolectric.buildActivity(ProductListActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.listview);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		((EditText) picker.findViewById(R.id.customer_search)).setText("饲料");
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		// The picker answers with result code 3, and the form is given the same code below.
		assertEquals(3, Shadows.shadowOf(picker).getResultCode());
		Product picked = Shadows.shadowOf(picker).getResultIntent().getParcelableExtra("key");
		assertEquals("P002", picked.getCode());
		assertEquals("猪饲料", picked.getName());
		// The picker closes itself after the pick.
		assertTrue(picker.isFinishing());
		Shadows.shadowOf(form).receiveResult(pick, 3, Shadows.shadowOf(picker).getResultIntent());
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.info_ctrl);
		// One product picked gives one row in the form.
		assertEquals(1, rows.getChildCount());
		assertEquals("猪饲料", ((TextView) rows.getChildAt(0).findViewById(R.id.tstextview_content)).getText().toString());
	}

	@Test
	public void supplyPriceOfThePickedProductKeepsTwoDecimals() throws Exception {
		CustomerSteps.loggedIn(server);
		CustomerSteps.row(server, "productV302", "id", "2", "code", "P002", "name", "猪饲料", "name_py", "zhusiliao",
				"supply_price", "80");
		CustomerSteps.sync("v30_md_product");
		ModuleParser.load(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(OrderManagerActivity.class).setup().get().findViewById(R.id.top_right_text).performClick();
		DynamicIncreasedActivity form = CustomerSteps.open(DynamicIncreasedActivity.class);
		form.findViewById(R.id.ll_info_add).performClick();
		Intent pick = AccountSteps.started(ProductListActivity.class);
		ProductListActivity picker = Robolectric.buildActivity(ProductListActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.listview);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Shadows.shadowOf(form).receiveResult(pick, 3, Shadows.shadowOf(picker).getResultIntent());

		ViewGroup row = (ViewGroup) ((ViewGroup) form.findViewById(R.id.info_ctrl)).getChildAt(0);
		EditText price = (EditText) row.findViewById(R.id.ll_echo).findViewById(R.id.tstextview_content);
		// The synced price "80" shows as given, with no decimals added.
		assertEquals("80", price.getText().toString());
		// ".5" is accepted, giving "80.5" with one decimal place.
		price.getText().append(".5");
		// a pasted "55" keeps only the digit that fits, and the next key is refused
		price.getText().append("55");
		price.getText().append("9");
		assertEquals("80.55", price.getText().toString());
		// the whole part can still be edited
		price.getText().insert(0, "1");
		// Inserting a digit before the point keeps both decimals: "80.55" becomes "180.55".
		assertEquals("180.55", price.getText().toString());
	}
}
