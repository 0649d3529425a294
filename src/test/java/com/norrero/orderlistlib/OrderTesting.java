package com.norrero.orderlistlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norrero.orderlistlib.been.ForecastOrder;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.util.AccoutData;
import com.norrero.orderlistlib.util.DBUtilHelper;
import com.norrero.orderlistlib.util.OrderSource;
import com.norrero.orderlistlib.util.OrderStatus;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.standin.server.OrderArea;
import com.talnodex.standin.server.PaidAccounts;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.util.db.DbOperator;
import com.talnodex.user.AccountSteps;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps the order tests share: a salesman logged in, the master data the app syncs, the screens. */
public final class OrderTesting {

	public static final String CUSTOMER = "C001";
	public static final String CUSTOMER_NAME = "济南禽业";
	public static final String PRODUCT_NAME = "鸡胸肉";

	private OrderTesting() {
	}

	/**
	 * A registered, formal (paid) account logged in on this phone: the order module belongs to
	 * the formal accounts, whose data sit in the per-user database that it shares with the app.
	 */
	public static void loggedIn(StandInServer server, String phone) throws Exception {
		AccountSteps.loggedOut();
		AccountSteps.register(server, phone, "secret1");
		PaidAccounts.markPaid(server, phone);
		// the module reads the "AccountInfo" preferences both through singletons that keep the
		// preferences object of the first test (AccoutData, AccountInfo) and afresh from the
		// context (DBUtilHelper, OutboundFragment); in one process they are one object, so let
		// the singletons open the current ones again
		forget(AccoutData.class, "instance");
		forget(PersistentSharedConfig.AccountInfo.class, "preferences");
		PersistentSharedConfig.AccountInfo.setAccount(phone);
		PersistentSharedConfig.LoginConfig.setLoginMode(2);
		DBUtilHelper.destory();
	}

	private static void forget(Class<?> type, String field) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * What the server holds for this salesman: his department and himself, a direct customer, a
	 * product sold by the kg in boxes of 10 kg, a factory with a warehouse, a price list with the
	 * product at 10.00, the customer's invoice header; then the app's own sync of its tables.
	 */
	public static void masterData(StandInServer server, String phone) {
		row(server, "uSyncOrganization", "id", "1", "code", "D1", "parentCode", "", "name", "销售一部", "isOwner", "0");
		row(server, "uSyncOrganization", "id", "2", "code", "E1", "parentCode", "D1", "name", "测试员", "deviceId", phone, "isOwner", "0");
		row(server, "customerNewV40", "id", "1", "code", CUSTOMER, "customer_code", CUSTOMER, "name", CUSTOMER_NAME,
				"crm_cus_manage_attr", "直供", "crm_payment_type", "现款", "status", "0");
		row(server, "productV302", "id", "1", "code", "P1", "crm_id", "P1", "name", PRODUCT_NAME, "crm_unitof_measure", "kg",
				"crm_consumption_unitof_measure", "箱", "crm_unit_conversion_group_id", "G1", "status", "0");
		row(server, "syncCrmUnitConversionGroup", "id", "G1", "main_unit_name", "kg",
				"unit_conversions", "[{\"name2\":\"箱\",\"ratio\":\"10\"}]");
		row(server, "syncCrmDeliveryFactory", "id", "F1", "name", "济南工厂");
		row(server, "syncCrmInventory", "id", "I1", "name", "一号库", "crm_delivery_factory_id", "F1");
		row(server, "crmPriceList", "id", "PL1", "name", "山东价格表");
		row(server, "crmPrice", "priceListId", "PL1", "productId", "P1", "originalListPrice", "10.00");
		row(server, "crmRefInvoiceReceipt", "id", "R1", "parent_account_id", CUSTOMER, "assocAccountId", CUSTOMER,
				"assocAccountName", CUSTOMER_NAME);
		// as the start-up after a login does (MainStartUpHandler), then the sync of the tables
		DbOperator.getInstance(RuntimeEnvironment.getApplication()).initTableInfo();
		sync("v30_md_organization", "v30_md_customer", "v30_md_product", "crm_unitConversion_group",
				"crm_delivery_factory", "crm_inventory");
	}

	/** A draft the salesman saved on this phone (status 新建, only in the local database); returns its guid. */
	public static String localDraft(String comments) {
		ForecastOrder draft = new ForecastOrder();
		draft.setGuid(java.util.UUID.randomUUID().toString());
		draft.setStatus(OrderStatus.NEW);
		draft.setForecastSource(OrderSource.SOURCE_SALESMAN);
		draft.setAccount(CUSTOMER_NAME);
		draft.setAccountId(CUSTOMER);
		draft.setComments(comments);
		draft.setOrderDate(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		new OrderDAO(RuntimeEnvironment.getApplication()).saveOrUpdateForecastOrder(draft);
		return draft.getGuid();
	}

	public static JsonObject row(StandInServer server, String type, String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			o.addProperty(keyValues[i], keyValues[i + 1]);
		}
		server.store().addRow(type, null, o);
		return o;
	}

	/** The app's own sync of these tables from the server. */
	public static void sync(String... tables) {
		AppTestCase.sync(tables);
	}

	/**
	 * An order this salesman submitted from his other phone, as the module sends it: 20 kg at
	 * 12.00 to the customer (by default the one of masterData); returns the id the server gave it.
	 */
	public static String submittedElsewhere(StandInServer server, String phone, String comments) throws Exception {
		return submittedElsewhere(server, phone, comments, CUSTOMER, CUSTOMER_NAME);
	}

	public static String submittedElsewhere(StandInServer server, String phone, String comments, String accountId,
			String account) throws Exception {
		JsonObject product = new JsonObject();
		product.addProperty("product", PRODUCT_NAME);
		product.addProperty("productId", "P1");
		product.addProperty("nHOrderLineType", "普通");
		product.addProperty("nHMainUnitQuantity", "20");
		product.addProperty("nHUnitOfMeasure", "kg");
		product.addProperty("nHQuantityRequest", "2");
		product.addProperty("nHAuxiliaryUnit", "箱");
		product.addProperty("basePrice", "10.00");
		product.addProperty("unitPriceDisplay", "12.00");
		JsonArray products = new JsonArray();
		products.add(product);
		JsonObject order = new JsonObject();
		order.addProperty("account", account);
		order.addProperty("accountId", accountId);
		order.addProperty("billToAccount", account);
		order.addProperty("deliveryFactoryName", "济南工厂");
		order.addProperty("pickUpType", "自提");
		order.addProperty("salesMan", "测试员");
		order.addProperty("lineItemNetQtyTotalSum", "240.00");
		order.addProperty("nHComfirmWeightSum", "20.00");
		order.addProperty("comments", comments);
		order.addProperty("orderDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		order.add("products", products);
		JsonObject request = new JsonObject();
		request.addProperty("deviceId", phone);
		request.addProperty("method", "submitOrder");
		request.add("data", order);
		JSONObject answer = post(server, OrderArea.CLOUDSALE + "customerserver/api.do?version=1.0.0", request);
		if (answer.getInt("result") != 0) {
			throw new IllegalStateException("submit refused: " + answer);
		}
		for (JsonObject held : OrderArea.of(server).forecastOrders(phone)) {
			if (comments.equals(held.get("comments").getAsString())) {
				return held.get("forecastOrderId").getAsString();
			}
		}
		throw new IllegalStateException("submitted order not held");
	}

	private static JSONObject post(StandInServer server, String path, JsonObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.getHost() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}


	/** Opens the screen the app started last (of that class). */
	public static <T extends Activity> T open(Class<T> type) {
		Intent intent = AccountSteps.started(type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of the module's last toast (its own layout). */
	public static String toast() {
		if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMsg)).getText().toString();
	}

	/** Clicks the view of that id in the dialog shown last. */
	public static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no dialog shown");
		}
		dialog.findViewById(id).performClick();
	}

	/** The message of the module's dialog shown last; null when the last dialog is another (e.g. a progress dialog). */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView msg = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_msg);
		return msg == null ? null : msg.getText().toString();
	}

	private static int accounts = 0;

	/**
	 * A phone number not used before in this run: the app and the module keep their per-user
	 * databases open by name for the life of the process.
	 */
	public static String newPhone() {
		return "1390000" + String.format("%04d", 2000 + accounts++);
	}

	/** Whether the list of the dialog shown last has a row showing this text. */
	public static boolean dialogShows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog == null ? null : find(dialog.getWindow().getDecorView(), ListView.class);
		if (list == null) {
			return false;
		}
		for (int i = 0; i < list.getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text + "\n")) {
				return true;
			}
		}
		return false;
	}

	/** Picks the row showing this text in the list of the dialog shown last. */
	public static void pickInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text + "\n")) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in the dialog");
	}

	/** The row view the list's adapter gives for that row. */
	public static View rowView(ListView list, int row) {
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	public static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every visible text under the view, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
