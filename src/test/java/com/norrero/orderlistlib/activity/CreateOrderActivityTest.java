/*
 * Drives the order form through Robolectric against the server held by AppTestCase. Each test logs
 * a new phone in with master data, fills the form through its pickers and the product screen, then
 * checks what the server holds, what OrderDAO keeps as a draft, or the totals the form computes.
 * The product screen is started for a result and built by hand from the captured intent, and its
 * result is fed back with receiveResult, so the form handles it as a normal return. Values that
 * arrive asynchronously are polled with waitFor rather than asserted at once.
 */
package com.norrero.orderlistlib.activity;

import static com.norrero.orderlistlib.OrderTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.ForecastOrder;
import com.norrero.orderlistlib.been.ForecastOrderItem;
import com.norrero.orderlistlib.been.PreOrder;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.talnodex.standin.server.OrderArea;
import com.talnodex.testsupport.AppTestCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Creating an order: the form, its pickers, the products, draft and submission. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderActivityTest extends AppTestCase {

	/**
	 * Phone number of the salesman each test logs in; the server's orders are looked up by it.
	 */
	private String phone;

	/**
	 * Runs before each test in this order: a fresh phone, then the login, then master data on the
	 * server for that phone, so that pickers such as the price list have rows to show.
	 */
	@Before
	public void salesmanWithMasterData() throws Exception {
		phone = newPhone();
		loggedIn(server, phone);
		masterData(server, phone);
	}

	@Test
	public void filledFormWithAProductIsSubmittedAndHeldByTheServer() throws Exception {
		// The form is reached from the list's top-right menu: the tap shows a popup window, and
		// its create item starts the form.
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		list.top_right_name.performClick();
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.tv_create_order).performClick();
		CreateOrderActivity form = open(CreateOrderActivity.class);

		form.findViewById(R.id.iv_select_customer).performClick();
		pickInDialog(CUSTOMER_NAME);
		// The customer is filled asynchronously, so the field is polled; picking the customer also
		// fills its pay type, checked next as 现款.
		assertTrue(waitFor(() -> CUSTOMER_NAME.equals(text(form.getWindow().getDecorView(), R.id.et_billing_customer))));
		assertEquals("现款", text(form.getWindow().getDecorView(), R.id.tv_pay_type));
		// The price-list dialog only shows once its rows are loaded, so the test waits for it
		// before picking.
		form.findViewById(R.id.et_price).performClick();
		assertTrue(waitFor(() -> dialogShows("山东价格表")));
		pickInDialog("山东价格表");
		form.findViewById(R.id.iv_select_factory).performClick();
		pickInDialog("济南工厂");
		form.findViewById(R.id.et_warehouses).performClick();
		pickInDialog("一号库");
		form.findViewById(R.id.et_pickup).performClick();
		pickInDialog("自提");
		form.findViewById(R.id.et_freight_user).performClick();
		pickInDialog("买方");
		form.findViewById(R.id.et_freight_bill_method).performClick();
		pickInDialog("计重");

		form.findViewById(R.id.add_tv).performClick();
		// Adding a product starts AddProductActivity for a result; building that screen from the
		// captured intent gives it the extras the form sent.
		ShadowActivity.IntentForResult adding = Shadows.shadowOf(form).getNextStartedActivityForResult();
		AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class, adding.intent).setup().get();
		AutoCompleteTextView product = (AutoCompleteTextView) add.findViewById(R.id.et_product);
		// The product box's adapter fills after a lookup; exactly one match is expected, and it is
		// chosen as if tapped at position 0.
		assertTrue(waitFor(() -> product.getAdapter() != null && product.getAdapter().getCount() == 1));
		product.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// Choosing the product loads its standard price, 10.00.
		assertTrue(waitFor(() -> "10.00".equals(text(add.getWindow().getDecorView(), R.id.et_standard_price))));
		EditText master = (EditText) add.findViewById(R.id.et_master_count);
		// Each field is focused before its text is set, as a user would type it; 20 in the main
		// count shows 2.00 in the second count.
		master.requestFocus();
		master.setText("20");
		assertEquals("2.00", text(add.getWindow().getDecorView(), R.id.et_slave_count));
		EditText price = (EditText) add.findViewById(R.id.et_order_price);
		price.requestFocus();
		price.setText("12");
		add.findViewById(R.id.btn_save).performClick();
		assertTrue(add.isFinishing());
		// The add screen's result code and intent go back to the form as its result; the bill
		// money is then 20 × 12 = 240.00.
		Shadows.shadowOf(form).receiveResult(adding.intent, Shadows.shadowOf(add).getResultCode(),
				Shadows.shadowOf(add).getResultIntent());
		assertEquals("240.00", text(form.getWindow().getDecorView(), R.id.et_bill_money));

		// Submitting asks for confirmation, and the success message only shows once the server
		// answers, hence the wait.
		form.findViewById(R.id.commit_tv).performClick();
		clickInDialog(R.id.tv_confirm);
		assertTrue(waitFor(() -> "提交成功".equals(dialogMessage())));
		// The server holds exactly one order for this phone, carrying the ids behind the picked
		// names and the 240.00 total.
		List<JsonObject> held = OrderArea.of(server).forecastOrders(phone);
		assertEquals(1, held.size());
		JsonObject order = held.get(0);
		assertEquals("已提交", order.get("status").getAsString());
		assertEquals(CUSTOMER, order.get("accountId").getAsString());
		assertEquals("PL1", order.get("priceListId").getAsString());
		assertEquals("I1", order.get("inventoryId").getAsString());
		assertEquals("计重", order.get("cassType").getAsString());
		assertEquals("测试员", order.get("salesMan").getAsString());
		assertEquals("240.00", order.get("lineItemNetQtyTotalSum").getAsString());
		JsonObject line = order.getAsJsonArray("products").get(0).getAsJsonObject();
		assertEquals("P1", line.get("productId").getAsString());
		assertEquals("2.00", line.get("nHQuantityRequest").getAsString());
		// Confirming the success dialog closes the form.
		clickInDialog(R.id.tv_confirm);
		assertTrue(form.isFinishing());
		// the product picked is kept as a search keyword
		assertEquals(PRODUCT_NAME, new OrderDAO(RuntimeEnvironment.getApplication())
				.getHistoryInput(AddProductActivity.class.getName()).get(0).toString());
	}

	@Test
	public void missingCustomerOrProductIsRefusedAndTheFormIsKeptAsADraft() throws Exception {
		// Opened directly, with no customer chosen, the form refuses to submit and names the
		// customer.
		CreateOrderActivity form = Robolectric.buildActivity(CreateOrderActivity.class).setup().get();
		form.findViewById(R.id.commit_tv).performClick();
		assertEquals("下单客户不能为空", toast());

		form.findViewById(R.id.iv_select_customer).performClick();
		pickInDialog(CUSTOMER_NAME);
		assertTrue(waitFor(() -> CUSTOMER_NAME.equals(text(form.getWindow().getDecorView(), R.id.et_billing_customer))));
		form.findViewById(R.id.et_price).performClick();
		assertTrue(waitFor(() -> dialogShows("山东价格表")));
		pickInDialog("山东价格表");
		// Pickup, freight payer and freight billing method are each filled with their own choice.
		for (int id : new int[] { R.id.et_pickup, R.id.et_freight_user, R.id.et_freight_bill_method }) {
			form.findViewById(id).performClick();
			pickInDialog(id == R.id.et_pickup ? "配送" : id == R.id.et_freight_user ? "供方" : "包车");
		}
		// Everything but a product is set now, so the refusal names the product and nothing
		// reaches the server.
		form.findViewById(R.id.commit_tv).performClick();
		assertEquals("产品不能为空", toast());
		assertTrue(OrderArea.of(server).forecastOrders(phone).isEmpty());

		// The top-right button saves a draft instead; confirming it returns RESULT_OK, and
		// OrderDAO then holds one draft with status 新建 and the customer's name.
		form.top_right_name.performClick();
		assertEquals("保存成功，请返回订单管理查看!", dialogMessage());
		clickInDialog(R.id.tv_confirm);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(form).getResultCode());
		List<PreOrder> drafts = new OrderDAO(RuntimeEnvironment.getApplication()).getLocalPreOrder();
		assertEquals(1, drafts.size());
		assertEquals("新建", drafts.get(0).getStatus());
		assertEquals(CUSTOMER_NAME, drafts.get(0).getAccount());
	}

	/**
	 * Order totals, on a form opened from a customer visit (extra customerId): a gift line (搭赠)
	 * weighs but costs nothing, the freight is the rate times the weight, and each line's net price
	 * is its price less the freight rate, rebate and other costs.
	 */
	@Test
	public void totalsLeaveGiftLinesOutOfTheMoneyAndTheFreightFollowsTheWeight() throws Exception {
		// The customerId extra prefills the customer and locks its field.
		Intent visit = new Intent(RuntimeEnvironment.getApplication(), CreateOrderActivity.class).putExtra("customerId", CUSTOMER);
		CreateOrderActivity form = Robolectric.buildActivity(CreateOrderActivity.class, visit).setup().get();
		assertEquals(CUSTOMER_NAME, text(form.getWindow().getDecorView(), R.id.et_customer));
		assertFalse(form.findViewById(R.id.et_customer).isEnabled());
		form.findViewById(R.id.et_price).performClick();
		assertTrue(waitFor(() -> dialogShows("山东价格表")));
		pickInDialog("山东价格表");

		form.findViewById(R.id.add_tv).performClick();
		ShadowActivity.IntentForResult adding = Shadows.shadowOf(form).getNextStartedActivityForResult();
		// Two lines are returned as if from the add screen: a normal line of 20 kg at 12 with
		// rebate 1, and a 搭赠 gift line of 5 kg with no rebate.
		ArrayList<ForecastOrderItem> products = new ArrayList<ForecastOrderItem>();
		products.add(item("普通", "20", "12", "1"));
		products.add(item("搭赠", "5", "12", ""));
		Shadows.shadowOf(form).receiveResult(adding.intent, Activity.RESULT_OK, new Intent().putExtra("products", products));
		// Money counts only the normal line, 20 × 12 = 240.00, while the weight counts both lines,
		// 20 + 5 = 25.00KG.
		assertEquals("240.00", text(form.getWindow().getDecorView(), R.id.et_bill_money));
		assertEquals("25.00KG", text(form.getWindow().getDecorView(), R.id.et_bill_weight));

		EditText rate = (EditText) form.findViewById(R.id.et_forecast_freight_rate);
		rate.requestFocus();
		rate.setText("0.5");
		// Freight is the rate times the weight: 0.5 × 25 = 12.50.
		assertEquals("12.50", text(form.getWindow().getDecorView(), R.id.et_forecast_freight));

		form.top_right_name.performClick();
		clickInDialog(R.id.tv_confirm);
		OrderDAO dao = new OrderDAO(RuntimeEnvironment.getApplication());
		// The draft is saved and read back through its guid to check the stored totals.
		ForecastOrder saved = dao.getForecastOrderById(dao.getLocalPreOrder().get(0).getGuid());
		assertEquals("240.00", saved.getLineItemNetQtyTotalSum());
		assertEquals("25.00", saved.getnHComfirmWeightSum());
		assertEquals("12.50", saved.getFreightAmount());
		JSONObject first = saved.getProducts().getJSONObject(0);
		// The first line's net price is 12 − 0.5 freight rate − 1 rebate = 10.50, with no other
		// costs set.
		assertEquals("10.50", first.getString("nHPriceWithoutCosts"));
		assertEquals("0.5", first.getString("nHTransportCosts"));
	}

	/**
	 * Builds a product line for P1 with base price 10.00; kg is the main-unit quantity, price the
	 * shown unit price, and rebate the rebate cost, which may be empty.
	 */
	private static ForecastOrderItem item(String type, String kg, String price, String rebate) {
		ForecastOrderItem item = new ForecastOrderItem();
		item.setProduct(PRODUCT_NAME);
		item.setProductId("P1");
		item.setnHOrderLineType(type);
		item.setnHMainUnitQuantity(kg);
		item.setnHUnitOfMeasure("kg");
		item.setBasePrice("10.00");
		item.setUnitPriceDisplay(price);
		item.setnHRebateCosts(rebate);
		return item;
	}
}
