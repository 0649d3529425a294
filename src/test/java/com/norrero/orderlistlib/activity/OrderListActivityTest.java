/*
 * Covers the order list's tabs against orders the server already holds: drafts and submitted
 * forecasts, approved and shipped orders, bills to confirm as received, and refused filter
 * searches. OrderArea moves an order along with approve, ship and bill, each step returning the id
 * the next step takes. listOf idles the main looper and finds the list of a shown fragment; the
 * other screen tests of this package use it too.
 */
package com.norrero.orderlistlib.activity;

import static com.norrero.orderlistlib.OrderTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.fragment.OrderFragment;
import com.norrero.orderlistlib.fragment.OutboundFragment;
import com.norrero.orderlistlib.fragment.PreOrderFragment;
import com.norrero.orderlistlib.fragment.ShouldOrderFragment;
import com.talnodex.standin.server.OrderArea;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order list, its tabs and what each row leads to. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest extends AppTestCase {

	private String phone;

	@Before
	public void salesmanWithMasterData() throws Exception {
		phone = newPhone();
		loggedIn(server, phone);
		masterData(server, phone);
	}

	@Test
	public void forecastTabListsDraftsAndHeldOrdersCancelsOneAndDeletesTheDraft() throws Exception {
		// One order is submitted on the server and one draft is kept only on the phone; the draft
		// is listed first.
		String id = submittedElsewhere(server, phone, "第一单");
		String guid = localDraft("草稿");

		// module 204 of the "my work" grid opens this screen (ClassManager); the main screen cannot be
		// shown to a formal account yet (its report tab fails), so the screen is started directly
		OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView list = listOf(screen, PreOrderFragment.class);
		assertTrue(waitFor(() -> rows(list) == 2));
		View draft = rowView(list, 0);
		assertEquals("新建", text(draft, R.id.status));
		// A draft has no bill number yet, while the held order shows the server's order number and
		// 240.00.
		assertEquals("未生成", text(draft, R.id.bill));
		View held = rowView(list, 1);
		assertEquals("已提交", text(held, R.id.status));
		assertEquals(OrderArea.of(server).forecastOrder(id).get("orderNumber").getAsString(), text(held, R.id.bill));
		assertEquals("240.00", text(held, R.id.money));
		assertEquals(View.VISIBLE, held.findViewById(R.id.tv_withdraw).getVisibility());

		// After the cancel, the test waits for the server status, the row count and the redrawn
		// label together, because the list reloads only after the server answers.
		held.findViewById(R.id.tv_cancel).performClick();
		clickInDialog(R.id.tv_confirm);
		assertTrue(waitFor(() -> "已取消".equals(heldStatus(id)) && rows(list) == 2
				&& "已取消".equals(text(rowView(list, 1), R.id.status))));
		assertEquals("取消成功!", toast());
		// A cancelled order offers reorder and no longer offers cancel.
		assertEquals(View.VISIBLE, rowView(list, 1).findViewById(R.id.tv_reorder).getVisibility());
		assertEquals(View.GONE, rowView(list, 1).findViewById(R.id.tv_cancel).getVisibility());

		// Deleting the draft removes it from OrderDAO and leaves the held order as the only row.
		rowView(list, 0).findViewById(R.id.tv_delete).performClick();
		clickInDialog(R.id.tv_confirm);
		assertEquals("删除成功!", toast());
		assertNull(new OrderDAO(RuntimeEnvironment.getApplication()).getForecastOrderById(guid));
		assertEquals(1, rows(list));
	}

	@Test
	public void orderAndOutboundTabsOpenTheirDetailsAndProducts() throws Exception {
		String id = submittedElsewhere(server, phone, "第二单");
		// approve returns the order id that ship takes; the driver's name, phone and plate show
		// later on the outbound detail.
		String orderId = OrderArea.of(server).approve(id);
		OrderArea.of(server).ship(orderId, "王师傅", "13700000001", "鲁A12345");

		OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		screen.findViewById(R.id.rb_order).performClick();
		ListView orders = listOf(screen, OrderFragment.class);
		assertTrue(waitFor(() -> rows(orders) == 1));
		View row = rowView(orders, 0);
		assertEquals("已发货", text(row, R.id.status));
		assertEquals(CUSTOMER_NAME, text(row, R.id.name));
		// The weight here, and the 12.00 price and 240.00 amount further down, come from the order
		// submitted on the server.
		assertEquals("总重: 20.00KG", text(row, R.id.weight));
		row.findViewById(R.id.rl_content).performClick();
		OrderDetailActivity detail = open(OrderDetailActivity.class);
		assertTrue(waitFor(() -> texts(detail.findViewById(R.id.down_ll)).contains("1、 " + PRODUCT_NAME)));
		String header = texts(detail.findViewById(R.id.up_ll));
		assertTrue(header, header.contains("下单客户\n" + CUSTOMER_NAME));
		assertTrue(header, header.contains("提货方式\n自提"));
		detail.findViewById(R.id.down_ll).findViewById(R.id.down_watch).performClick();
		// The detail's products link opens the product screen of that order.
		Activity products = open(OrderProductsActivity.class);
		String shown = texts(products.findViewById(R.id.product_ll));
		assertTrue(shown, shown.contains("下单价格\n12.00") && shown.contains("审核金额\n240.00"));

		screen.findViewById(R.id.rb_outboundorder).performClick();
		ListView outbound = listOf(screen, OutboundFragment.class);
		assertTrue(waitFor(() -> rows(outbound) == 1));
		assertEquals("已审核", text(rowView(outbound, 0), R.id.status));
		rowView(outbound, 0).findViewById(R.id.rl_content).performClick();
		OutboundOrderDetailActivity shipped = open(OutboundOrderDetailActivity.class);
		assertTrue(waitFor(() -> texts(shipped.findViewById(R.id.up_ll)).contains("司机姓名\n王师傅")));
		assertTrue(texts(shipped.findViewById(R.id.up_ll)).contains("车牌号\n鲁A12345"));
		shipped.findViewById(R.id.down_ll).findViewById(R.id.down_watch).performClick();
		Activity shippedProducts = open(OutboundProductsActivity.class);
		assertTrue(texts(shippedProducts.findViewById(R.id.product_ll)).contains("产品\n" + PRODUCT_NAME));
	}

	/**
	 * The receivables tab is hidden in this flavour (rb_should is gone), so its list is reached
	 * through its own filter screen, started directly.
	 */
	@Test
	public void receivableIsConfirmedAsReceived() throws Exception {
		String id = submittedElsewhere(server, phone, "第三单");
		OrderArea area = OrderArea.of(server);
		// The order is approved, shipped and billed in turn; bill returns the bill id that is read
		// back below.
		String billId = area.bill(area.ship(area.approve(id), "王师傅", "13700000001", "鲁A12345"));

		ShouldSearchActivity screen = Robolectric.buildActivity(ShouldSearchActivity.class).setup().get();
		// The filter's top-right button runs the search and shows the receivables list.
		screen.top_right_name.performClick();
		ListView list = listOf(screen, ShouldOrderFragment.class);
		assertTrue(waitFor(() -> rows(list) == 1));
		View row = rowView(list, 0);
		assertEquals(CUSTOMER_NAME, text(row, R.id.name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.sure_tv).getVisibility());
		row.findViewById(R.id.sure_tv).performClick();
		assertEquals("确认已经收到货?", dialogMessage());
		clickInDialog(R.id.confirm_tv);
		// The row's status changes at once, while the server's bill gets confirmReceipt Y only
		// once the request completes.
		assertEquals("已收货", text(row, R.id.status));
		assertTrue(waitFor(() -> "Y".equals(bill(billId, "confirmReceipt"))));
	}

	@Test
	public void confirmedReceivableStaysConfirmedWhenItsRowIsDrawnAgain() throws Exception {
		String id = submittedElsewhere(server, phone, "第四单");
		OrderArea area = OrderArea.of(server);
		area.bill(area.ship(area.approve(id), "王师傅", "13700000001", "鲁A12345"));

		ShouldSearchActivity screen = Robolectric.buildActivity(ShouldSearchActivity.class).setup().get();
		screen.top_right_name.performClick();
		ListView list = listOf(screen, ShouldOrderFragment.class);
		assertTrue(waitFor(() -> rows(list) == 1));
		rowView(list, 0).findViewById(R.id.sure_tv).performClick();
		clickInDialog(R.id.confirm_tv);
		// The row is drawn again from the adapter, so the confirmed state must live in the data
		// and not only in the first view; the confirm button is then gone.
		View again = rowView(list, 0);
		assertEquals("已收货", text(again, R.id.status));
		assertEquals(View.GONE, again.findViewById(R.id.sure_tv).getVisibility());
	}

	@Test
	public void orderAndOutboundFiltersKeepTheKeywordEditableWhenTheSearchIsRefused() throws Exception {
		OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		screen.findViewById(R.id.rb_order).performClick();
		screen.search_iv.performClick();
		refusedWithoutDepartment(open(OrderSearchActivity.class));
		screen.findViewById(R.id.rb_outboundorder).performClick();
		screen.search_iv.performClick();
		refusedWithoutDepartment(open(OutboundSearchActivity.class));
	}

	/** Ticks and unticks the department box, then searches. */
	private static void refusedWithoutDepartment(BaseActivity filter) {
		// Two taps leave the box unticked, so the search has no department; it is refused, and the
		// keyword field stays editable.
		filter.findViewById(R.id.department_cb).performClick();
		filter.findViewById(R.id.department_cb).performClick();
		filter.top_right_name.performClick();
		assertEquals("请选择部门", dialogMessage());
		clickInDialog(R.id.tv_confirm);
		assertTrue(filter.key_et.isEnabled());
	}

	private String heldStatus(String id) {
		return OrderArea.of(server).forecastOrder(id).get("status").getAsString();
	}

	private String bill(String billId, String key) {
		// Reads under the store's monitor so the read does not interleave with code that holds the
		// same lock; null means no bill of that id exists yet, which keeps waitFor polling.
		synchronized (server.store()) {
			for (com.talnodex.standin.server.Store.Row r : server.store().rows.get("order.bill")) {
				if (billId.equals(r.data.get("billId").getAsString())) {
					return r.data.get(key).getAsString();
				}
			}
		}
		return null;
	}

	static ListView listOf(Activity screen, Class<? extends Fragment> type) {
		// Idling first commits pending fragment transactions, such as a tab switch; the test fails
		// when no fragment of that type has a view.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		for (Fragment f : screen.getFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.listview_orderlist);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}
}
