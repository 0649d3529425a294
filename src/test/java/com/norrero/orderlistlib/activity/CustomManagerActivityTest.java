/*
 * Tests the customer account screen, reached by searching local customers from the order list's
 * menu. The first test seeds a fund row and an order submitted for the salesman, then walks
 * through the search, the account tabs, the related-order list and its filter. The second seeds 39
 * more customers to check that the search loads pages of 20. shown reads a fragment's list as text
 * so that waitFor can poll it.
 */
package com.norrero.orderlistlib.activity;

import static com.norrero.orderlistlib.OrderTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.fragment.PreOrderFragment;
import com.norrero.orderlistlib.fragment.RebatePoolFragment;
import com.norrero.orderlistlib.fragment.TicketCustomerFragment;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A customer's account, found among the local customers. */
@RunWith(RobolectricTestRunner.class)
public class CustomManagerActivityTest extends AppTestCase {

	private String phone;

	@Before
	public void salesmanWithMasterData() throws Exception {
		phone = newPhone();
		loggedIn(server, phone);
		masterData(server, phone);
	}

	@Test
	public void customerFoundBySearchShowsItsAccountAndRelatedOrders() throws Exception {
		// A fund row for the customer at 济南工厂 gives the rebate tab its one entry.
		row(server, "crmAccountFund", "accountId", CUSTOMER, "factoryName", "济南工厂", "qDRebateSubTotal", "1500.00");
		submittedElsewhere(server, phone, "相关单");

		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		list.top_right_name.performClick();
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.tv_search_customer).performClick();
		SearchCustomerActivity search = open(SearchCustomerActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("济南");
		search.findViewById(R.id.tv_search).performClick();
		ListView found = (ListView) search.findViewById(R.id.listview);
		assertEquals(1, rows(found));
		View customer = rowView(found, 0);
		assertEquals(CUSTOMER_NAME, text(customer, R.id.tv_name));
		found.performItemClick(customer, 1, 1);

		CustomManagerActivity account = open(CustomManagerActivity.class);
		assertEquals(CUSTOMER_NAME, account.top_name.getText().toString());
		// The account's first tab loads asynchronously, so its text is polled for the customer's
		// name.
		assertTrue(waitFor(() -> shown(account, TicketCustomerFragment.class).contains(CUSTOMER_NAME)));
		account.findViewById(R.id.rb_rebate_pool).performClick();
		// Idling the main looper lets the tab switch commit its fragment before the fragment is
		// read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(account, RebatePoolFragment.class).contains("济南工厂\n1500.00"));

		// The first top-right tap switches to the related orders and turns the button into 筛选; the
		// second starts the filter screen for a result with the customer's accountID.
		account.top_right_name.performClick();
		assertEquals("筛选", account.top_right_name.getText().toString());
		ListView related = OrderListActivityTest.listOf(account, PreOrderFragment.class);
		assertTrue(waitFor(() -> rows(related) == 1));
		assertEquals("已提交", text(rowView(related, 0), R.id.status));

		account.top_right_name.performClick();
		Intent filter = Shadows.shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(AboutSearchActivity.class.getName(), filter.getComponent().getClassName());
		assertEquals(CUSTOMER, filter.getStringExtra("accountID"));
	}

	@Test
	public void customerSearchLoadsTheSecondPageAndStopsAfterTheLast() throws Exception {
		// Ids 2 to 40 add 39 customers whose names match 济南, and sync pulls them into the local
		// store; with the master data's customer, the search then matches 40.
		for (int i = 2; i <= 40; i++) {
			row(server, "customerNewV40", "id", "" + i, "code", "C" + i, "customer_code", "C" + i, "name", "济南客户" + i,
					"status", "0");
		}
		sync("v30_md_customer");

		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		list.top_right_name.performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_search_customer).performClick();
		SearchCustomerActivity search = open(SearchCustomerActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("济南");
		search.findViewById(R.id.tv_search).performClick();
		ListView found = (ListView) search.findViewById(R.id.listview);
		// The first page holds 20 rows; the last adapter view is the load-more footer, and tapping
		// it loads the second page.
		assertEquals(20, rows(found));
		View loadMore = found.getAdapter().getView(found.getCount() - 1, null, found);
		loadMore.performClick();
		assertEquals(40, rows(found));
		// After the last page, the footer's content collapses to height 0.
		assertEquals(0, loadMore.findViewById(R.id.xlistview_footer_content).getLayoutParams().height);
	}

	/** What the account fragment's list shows, row by row. */
	private static String shown(CustomManagerActivity account, Class<? extends Fragment> type) {
		for (Fragment f : account.getFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				ListView list = (ListView) f.getView().findViewById(R.id.listview_customer);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					sb.append(texts(list.getAdapter().getView(i, null, list)));
				}
				return sb.toString();
			}
		}
		return "";
	}
}
