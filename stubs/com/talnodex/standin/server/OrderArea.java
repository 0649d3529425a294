/*
 * Stand-in for the backend of the order module (com.norrero.orderlistlib), which cannot be had
 * (see StandInServer). The module posts JSON bodies: to /cloudsale-0.0.1-SNAPSHOT/customerserver/
 * api.do (field "method"), orderProgress/getInfo.do, forecast/cancelForecast.do and
 * accountDetail/getInfo.do under /cloudsale-0.0.1-SNAPSHOT/, and to updateOrderStatus/update.do,
 * crm/getCrmPriceList.do, crm/getCrmRefInvoiceReceiptList.do, getQueryYxgjData/getQueryData.do and
 * downlinkdata/downlink.do (type getPersonalMsg) under the app's own path.
 *
 * A submitted forecast order is kept as the app sent it (Store rows of type "order.forecast"),
 * with the number, id and status the server gives it, and is found by the list, its detail, its
 * progress. It moves on as the sales back office moves it, which the app does not do: approve
 * (a sales order, "order.sales"), ship (an outbound order with driver and track, "order.ship"),
 * bill (a receivable, "order.bill") and trackPoint; these are called by test code or an operator
 * through OrderArea.of(server). Master data comes from Store rows that an operator adds
 * (Store.addRow): crmPriceList {id, name}, crmPrice {priceListId, productId, originalListPrice},
 * crmRefInvoiceReceipt {id, parent_account_id, assocAccountId, assocAccountName}, crmSalesman
 * {id, name, primaryPositionId, priceCrmId, priceListOrg}, crmAccountFund {accountId, factoryName,
 * qDRebateSubTotal}, crmAccountCredit {accountId, creditLine, availableCredit}, crmAccountBalance
 * {accountId, nHFactoryName, nHBalance}, and the app's own organization sync rows
 * (uSyncOrganization {code, deviceId, parentCode, name, isOwner}).
 * Each answer keeps the form its caller reads: some report success as result 0 with the error in
 * "desc", others as result 1 with the error in "message".
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class OrderArea {
	public static final String CLOUDSALE = "/cloudsale-0.0.1-SNAPSHOT/";
	static final String FORECAST = "order.forecast";
	static final String SALES = "order.sales";
	static final String SHIP = "order.ship";
	static final String BILL = "order.bill";
	static final String ORGANIZATION = "uSyncOrganization";

	static final String SUBMITTED = "已提交";
	static final String CANCELED = "已取消";
	static final String COMPLETED = "已完成";

	private static final Map<StandInServer, OrderArea> AREAS = new WeakHashMap<StandInServer, OrderArea>();

	private final Store store;

	OrderArea(StandInServer server) {
		this.store = server.store();
		synchronized (AREAS) {
			AREAS.put(server, this);
		}
		server.handle(CLOUDSALE + "customerserver/api.do", this::api);
		server.handle(CLOUDSALE + "orderProgress/getInfo.do", this::progress);
		server.handle(CLOUDSALE + "forecast/cancelForecast.do", this::cancel);
		server.handle(CLOUDSALE + "accountDetail/getInfo.do", this::accountDetail);
		server.handle("updateOrderStatus/update.do", this::updateStatus);
		server.handle("crm/getCrmPriceList.do", r -> page(r, store.rows("crmPriceList", null, 0)));
		server.handle("crm/getCrmRefInvoiceReceiptList.do", r -> page(r,
				match(store.rows("crmRefInvoiceReceipt", null, 0), "parent_account_id", r.bodyJson(), "parent_account_id")));
		server.handle("getQueryYxgjData/getQueryData.do", r -> page(r, store.rows("crmSalesman", null, 0)));
		server.sync().answerType("getPersonalMsg", this::personal);
	}

	/** 该服务器的订单部分（供测试代码模拟后台操作） */
	public static OrderArea of(StandInServer server) {
		synchronized (AREAS) {
			return AREAS.get(server);
		}
	}

	// ---- customerserver/api.do ----

	private Object api(Request r) {
		JsonObject q = r.bodyJson();
		String method = Request.str(q, "method");
		switch (method) {
			case "submitOrder":
				return submit(q, true);
			case "saveOrder":
				return submit(q, false);
			case "forecastList":
				return list(q, FORECAST, 0, "desc");
			case "orderlist":
				return list(q, SALES, 1, "message");
			case "outwarehouselist":
				return list(q, SHIP, 0, "desc");
			case "receivebilllist":
				return list(q, BILL, 1, "message");
			case "forecastDetail": {
				JsonObject f = forecast(q);
				return f == null ? answer(1, "message", "预报单不存在") : data(0, f.deepCopy());
			}
			case "revokeOrder":
				return revoke(q);
			case "deleteCrmOrder":
				return delete(q);
			case "customerAppConfirm":
				return setLocalStatus(Request.str(q, "forecastLocalId"), SUBMITTED);
			case "orderitem":
				return orderItem(Request.str(q, "orderitemid"));
			case "outwarehouseDetail":
				return outboundDetail(Request.str(q, "itemId"));
			case "receiveditem":
				return billDetail(Request.str(q, "receiveditemid"));
			case "confirmReceipt": {
				JsonObject b = find(BILL, "billId", Request.str(q, "billId"));
				if (b == null) {
					return answer(1, "desc", "应收单不存在");
				}
				b.addProperty("confirmReceipt", Request.str(q, "confirm"));
				return answer(0, "desc", "确认成功");
			}
			case "getPrice":
				return price(q);
			case "getPsTrail":
				return track(Request.str(q, "shipOrderId"));
			default:
				return answer(1, "desc", "未知的方法：" + method);
		}
	}

	/** submitOrder / saveOrder：data 为预报单；新单由服务器给出 id 与编号 */
	private Object submit(JsonObject q, boolean submit) {
		JsonElement d = q.get("data");
		if (d == null || !d.isJsonObject()) {
			return answer(1, "desc", "预报单为空");
		}
		JsonObject order = d.getAsJsonObject().deepCopy();
		if (submit) {
			for (JsonElement e : products(order)) {
				JsonObject p = e.getAsJsonObject();
				if (number(Request.str(p, "nHMainUnitQuantity")) == 0) {
					return answer(1, "desc", Request.str(p, "product") + "下单数量不能为0");
				}
				if (number(Request.str(p, "unitPriceDisplay")) < number(Request.str(p, "basePrice"))
						&& Request.str(p, "oACode").isEmpty()) {
					return answer(1, "desc", Request.str(p, "product") + "下单价格低于标准价格");
				}
			}
		}
		JsonObject held = find(FORECAST, "forecastOrderId", Request.str(order, "forecastOrderId"));
		if (held == null && !Request.str(order, "forecastLocalId").isEmpty()) {
			held = find(FORECAST, "forecastLocalId", Request.str(order, "forecastLocalId"));
		}
		if (held == null) {
			if (!submit) {
				return answer(1, "desc", "预报单不存在");
			}
			long id = store.nextId++;
			held = new JsonObject();
			held.addProperty("forecastOrderId", "F" + id);
			held.addProperty("orderNumber", "YB" + String.format("%08d", id));
			held.addProperty("user", Request.str(q, "deviceId"));
			store.addRow(FORECAST, null, held);
		} else if (COMPLETED.equals(Request.str(held, "status")) || CANCELED.equals(Request.str(held, "status"))) {
			return answer(1, "desc", "预报单" + Request.str(held, "status") + "，不能修改");
		}
		for (String key : order.keySet()) {
			if (!key.equals("forecastOrderId") && !key.equals("orderNumber") && !key.equals("status")) {
				held.add(key, order.get(key));
			}
		}
		if (submit) {
			held.addProperty("status", SUBMITTED);
			held.addProperty("submitTime", store.tick());
		}
		return answer(0, "desc", submit ? "提交成功" : "保存成功");
	}

	/** 列表：status、startDate/endDate、keyword、organizationCode、accountID 过滤，pageidx/pagesize 分页 */
	private Object list(JsonObject q, String type, int ok, String errorKey) {
		Set<String> users = users(q);
		String start = Request.str(q, "startDate");
		String end = Request.str(q, "endDate");
		String keyword = Request.str(q, "keyword");
		String accountId = Request.str(q, "accountID");
		JsonElement status = q.get("status");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject held : held(type)) {
			JsonObject row = row(type, held);
			if (row == null || !users.contains(Request.str(row, "user"))) {
				continue;
			}
			String date = Request.str(row, "listDate");
			if ((!start.isEmpty() && date.compareTo(start) < 0) || (!end.isEmpty() && date.substring(0, Math.min(10, date.length())).compareTo(end) > 0)) {
				continue;
			}
			if (!keyword.isEmpty() && !Request.str(row, "listName").contains(keyword)
					&& !Request.str(row, "listNumber").contains(keyword)) {
				continue;
			}
			if (!accountId.isEmpty() && !accountId.equals(Request.str(row, "accountId"))) {
				continue;
			}
			if (status != null && status.isJsonArray() && !statusMatches(status.getAsJsonArray(), row)) {
				continue;
			}
			found.add(row);
		}
		Collections.reverse(found);
		int size = (int) Math.max(1, number(Request.str(q, "pagesize")));
		int from = (int) number(Request.str(q, "pageidx")) * size;
		JsonArray data = new JsonArray();
		for (int i = from; i < found.size() && i < from + size; i++) {
			JsonObject row = found.get(i);
			row.remove("user");
			row.remove("listDate");
			row.remove("listName");
			row.remove("listNumber");
			data.add(row);
		}
		JsonObject answer = answer(ok, errorKey, "");
		answer.add("data", data);
		return answer;
	}

	/** 状态过滤：预报单为 {statusName, forecastSource, searchFlag}，其余为状态名；全部 不过滤 */
	private static boolean statusMatches(JsonArray wanted, JsonObject row) {
		String status = Request.str(row, "status");
		for (JsonElement e : wanted) {
			if (!e.isJsonObject()) {
				if (e.getAsString().equals(status) || "全部".equals(e.getAsString())) {
					return true;
				}
				continue;
			}
			JsonObject w = e.getAsJsonObject();
			String name = Request.str(w, "statusName");
			String source = Request.str(w, "forecastSource");
			String flag = Request.str(w, "searchFlag");
			boolean local = Request.str(row, "forecastOrderId").isEmpty();
			if ("全部".equals(name) || (name.equals(status)
					&& (source.isEmpty() || source.equals(Request.str(row, "forecastSource")))
					&& (flag.isEmpty() || flag.equals(local ? "local" : "crm")))) {
				return true;
			}
		}
		return false;
	}

	/** 列表的一行（含过滤用的 user、listDate、listName、listNumber） */
	private JsonObject row(String type, JsonObject held) {
		JsonObject row;
		if (type.equals(FORECAST)) {
			row = held.deepCopy();
			row.remove("products");
			row.addProperty("listDate", Request.str(held, "orderDate"));
			row.addProperty("listName", Request.str(held, "account"));
			row.addProperty("listNumber", Request.str(held, "orderNumber"));
			return row;
		}
		JsonObject ship = type.equals(BILL) ? find(SHIP, "shipOrderId", Request.str(held, "shipOrderId")) : held;
		JsonObject sales = type.equals(SALES) ? held : ship == null ? null : find(SALES, "orderId", Request.str(ship, "orderId"));
		JsonObject f = sales == null ? null : find(FORECAST, "forecastOrderId", Request.str(sales, "forecastOrderId"));
		if (f == null) {
			return null;
		}
		row = new JsonObject();
		row.addProperty("user", Request.str(f, "user"));
		row.addProperty("accountId", Request.str(f, "accountId"));
		row.addProperty("listName", Request.str(f, "account"));
		if (type.equals(SALES)) {
			row.addProperty("orderId", Request.str(held, "orderId"));
			row.addProperty("orderNumber", Request.str(held, "orderNumber"));
			row.addProperty("account", Request.str(f, "account"));
			row.addProperty("salesMan", Request.str(f, "salesMan"));
			row.addProperty("status", Request.str(held, "status"));
			row.addProperty("orderDate", time(held, "orderTime", "yyyy-MM-dd"));
			row.addProperty("deliveryFactoryName", Request.str(f, "deliveryFactoryName"));
			row.addProperty("lineItemNetQtyTotalSum", Request.str(f, "lineItemNetQtyTotalSum"));
			row.addProperty("nHComfirmWeightSum", Request.str(f, "nHComfirmWeightSum"));
			row.addProperty("listDate", time(held, "orderTime", "yyyy-MM-dd"));
			row.addProperty("listNumber", Request.str(held, "orderNumber"));
		} else if (type.equals(SHIP)) {
			row.addProperty("shipOrderId", Request.str(held, "shipOrderId"));
			row.addProperty("orderNum", Request.str(sales, "orderNumber"));
			row.addProperty("accountName", Request.str(f, "account"));
			row.addProperty("salesMan", Request.str(f, "salesMan"));
			row.addProperty("salesManCrmId", Request.str(f, "salesManCrmId"));
			row.addProperty("primaryPositionId", Request.str(f, "primaryPositionId"));
			row.addProperty("deliveryFactoryName", Request.str(f, "deliveryFactoryName"));
			row.addProperty("nHTotalShipNum", Request.str(f, "nHComfirmWeightSum"));
			row.addProperty("status", Request.str(held, "status"));
			row.addProperty("submitDate", time(held, "shipTime", "yyyy-MM-dd"));
			row.addProperty("totalPrice", Request.str(f, "lineItemNetQtyTotalSum"));
			row.addProperty("driverTel", Request.str(held, "driverTel"));
			row.addProperty("vehiclePlate", Request.str(held, "vehiclePlate"));
			row.addProperty("listDate", time(held, "shipTime", "yyyy-MM-dd"));
			row.addProperty("listNumber", Request.str(sales, "orderNumber"));
		} else {
			row.addProperty("billId", Request.str(held, "billId"));
			row.addProperty("num", Request.str(held, "num"));
			row.addProperty("accountName", Request.str(f, "account"));
			row.addProperty("status", Request.str(held, "status"));
			row.addProperty("billDate", time(held, "billTime", "yyyy-MM-dd"));
			row.addProperty("factoryName", Request.str(f, "deliveryFactoryName"));
			row.addProperty("totalPrice", Request.str(f, "lineItemNetQtyTotalSum"));
			row.addProperty("isNeedConfirm", "Y");
			row.addProperty("confirmReceipt", Request.str(held, "confirmReceipt"));
			row.addProperty("listDate", time(held, "billTime", "yyyy-MM-dd"));
			row.addProperty("listNumber", Request.str(held, "num"));
		}
		return row;
	}

	/**
	 * 可见的下单人：organizationCode 中各组织（及其下属）的员工；没有时为请求者本人
	 */
	private Set<String> users(JsonObject q) {
		Set<String> users = new HashSet<String>();
		JsonElement codes = q.get("organizationCode");
		if (codes == null || !codes.isJsonArray() || codes.getAsJsonArray().size() == 0) {
			users.add(Request.str(q, "deviceId"));
			return users;
		}
		Set<String> within = new HashSet<String>();
		for (JsonElement c : codes.getAsJsonArray()) {
			within.add(c.getAsString());
		}
		JsonArray orgs = store.rows(ORGANIZATION, null, 0);
		boolean grown = true;
		while (grown) {
			grown = false;
			for (JsonElement e : orgs) {
				JsonObject o = e.getAsJsonObject();
				if (within.contains(Request.str(o, "parentCode")) && within.add(Request.str(o, "code"))) {
					grown = true;
				}
			}
		}
		for (JsonElement e : orgs) {
			JsonObject o = e.getAsJsonObject();
			if (within.contains(Request.str(o, "code")) && !Request.str(o, "deviceId").isEmpty()) {
				users.add(Request.str(o, "deviceId"));
			}
		}
		return users;
	}

	/** 撤回：只有已提交的预报单可撤回；服务器不再持有，答复其内容供客户端存为草稿 */
	private Object revoke(JsonObject q) {
		JsonObject f = forecast(q);
		if (f == null) {
			return answer(1, "message", "预报单不存在");
		}
		if (!SUBMITTED.equals(Request.str(f, "status"))) {
			return answer(1, "message", "预报单" + Request.str(f, "status") + "，不能撤回");
		}
		remove(FORECAST, f);
		JsonObject data = f.deepCopy();
		data.remove("user");
		return data(0, data);
	}

	private Object delete(JsonObject q) {
		JsonObject f = find(FORECAST, "forecastOrderId", Request.str(q, "Id"));
		if (f == null) {
			return answer(1, "desc", "预报单不存在");
		}
		if (find(SALES, "forecastOrderId", Request.str(f, "forecastOrderId")) != null) {
			return answer(1, "desc", "预报单已生成订单，不能删除");
		}
		remove(FORECAST, f);
		return answer(0, "desc", "删除成功");
	}

	/** forecast/cancelForecast.do {Id}：已提交或已拒绝的预报单可取消 */
	private Object cancel(Request r) {
		JsonObject f = find(FORECAST, "forecastOrderId", Request.str(r.bodyJson(), "Id"));
		if (f == null) {
			return answer(1, "desc", "预报单不存在");
		}
		String status = Request.str(f, "status");
		if (!SUBMITTED.equals(status) && !"已拒绝".equals(status)) {
			return answer(1, "desc", "预报单" + status + "，不能取消");
		}
		f.addProperty("status", CANCELED);
		f.addProperty("cancelTime", store.tick());
		return answer(0, "desc", "取消成功");
	}

	/** updateOrderStatus/update.do {status, forecastLocalId} */
	private Object updateStatus(Request r) {
		JsonObject q = r.bodyJson();
		return setLocalStatus(Request.str(q, "forecastLocalId"), Request.str(q, "status"));
	}

	private Object setLocalStatus(String localId, String status) {
		JsonObject f = localId.isEmpty() ? null : find(FORECAST, "forecastLocalId", localId);
		if (f == null) {
			return answer(1, "desc", "预报单不存在");
		}
		f.addProperty("status", status);
		return answer(0, "desc", "");
	}

	/** orderProgress/getInfo.do {Id}：预报单各环节的时间（MM/dd/yyyy HH:mm:ss） */
	private Object progress(Request r) {
		JsonObject f = find(FORECAST, "forecastOrderId", Request.str(r.bodyJson(), "Id"));
		if (f == null) {
			return answer(1, "message", "预报单不存在");
		}
		String fmt = "MM/dd/yyyy HH:mm:ss";
		JsonObject data = new JsonObject();
		data.addProperty("ForecastDate", time(f, "submitTime", fmt));
		data.addProperty("CancelDate", time(f, "cancelTime", fmt));
		JsonObject sales = find(SALES, "forecastOrderId", Request.str(f, "forecastOrderId"));
		if (sales != null) {
			data.addProperty("OrderId", Request.str(sales, "orderId"));
			data.addProperty("OrderDate", time(sales, "orderTime", fmt));
			data.addProperty("ApproveDate", time(sales, "approveTime", fmt));
			JsonObject ship = find(SHIP, "orderId", Request.str(sales, "orderId"));
			if (ship != null) {
				data.addProperty("ShipId", Request.str(ship, "shipOrderId"));
				data.addProperty("ShipDate", time(ship, "shipTime", fmt));
				data.addProperty("startDeliveryTime", time(ship, "startDeliveryTime", "yyyy-MM-dd HH:mm:ss"));
				data.addProperty("endDeliveryTime", time(ship, "endDeliveryTime", "yyyy-MM-dd HH:mm:ss"));
				JsonObject bill = find(BILL, "shipOrderId", Request.str(ship, "shipOrderId"));
				if (bill != null) {
					data.addProperty("ReceiveId", Request.str(bill, "billId"));
					data.addProperty("BillDate", time(bill, "billTime", fmt));
				}
			}
		}
		return data(0, data);
	}

	/** orderitem：订单表头与产品（来自其预报单） */
	private Object orderItem(String orderId) {
		JsonObject sales = find(SALES, "orderId", orderId);
		JsonObject f = sales == null ? null : find(FORECAST, "forecastOrderId", Request.str(sales, "forecastOrderId"));
		if (f == null) {
			return answer(0, "message", "订单不存在");
		}
		JsonObject d = new JsonObject();
		for (String key : new String[] { "account", "deliveryFactoryName", "billToAccount", "pickUpType",
				"freightForParty", "cassType", "freightRate", "freightAmount", "comments" }) {
			d.addProperty(key, Request.str(f, key));
		}
		d.addProperty("nHForecastNumber", Request.str(f, "orderNumber"));
		d.addProperty("salesTeam", Request.str(f, "salesMan"));
		d.addProperty("orderType", "标准订单");
		d.addProperty("backOfficeProcessStatus", Request.str(sales, "status"));
		JsonArray products = new JsonArray();
		for (JsonElement e : products(f)) {
			JsonObject p = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("productOrg", Request.str(p, "product"));
			o.addProperty("unitofMeasure", Request.str(p, "nHUnitOfMeasure"));
			o.addProperty("total", String.valueOf(lineAmount(p)));
			for (String key : new String[] { "nHMainUnitQuantity", "basePrice", "unitPriceDisplay",
					"nHPriceWithoutCosts", "nHTransportCosts", "nHRebateCosts", "nHOtherCosts" }) {
				o.addProperty(key, Request.str(p, key));
			}
			products.add(o);
		}
		d.add("products", products);
		return data(1, d);
	}

	private Object outboundDetail(String shipOrderId) {
		JsonObject ship = find(SHIP, "shipOrderId", shipOrderId);
		JsonObject sales = ship == null ? null : find(SALES, "orderId", Request.str(ship, "orderId"));
		JsonObject f = sales == null ? null : find(FORECAST, "forecastOrderId", Request.str(sales, "forecastOrderId"));
		if (f == null) {
			return answer(1, "desc", "出库单不存在");
		}
		JsonObject d = new JsonObject();
		d.addProperty("orderNum", Request.str(sales, "orderNumber"));
		d.addProperty("type", "标准订单");
		d.addProperty("accountName", Request.str(f, "account"));
		d.addProperty("deliveryFactoryName", Request.str(f, "deliveryFactoryName"));
		d.addProperty("shipDate", time(ship, "shipTime", "yyyy-MM-dd"));
		for (String key : new String[] { "driverName", "driverTel", "vehiclePlate" }) {
			d.addProperty(key, Request.str(ship, key));
		}
		d.addProperty("sellerEmpName", Request.str(f, "salesMan"));
		for (String key : new String[] { "pickUpType", "freightForParty", "cassType", "freightRate", "freightAmount", "comments" }) {
			d.addProperty(key, Request.str(f, key));
		}
		d.addProperty("totalPayPrice", Request.str(f, "lineItemNetQtyTotalSum"));
		JsonArray products = new JsonArray();
		for (JsonElement e : products(f)) {
			JsonObject p = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("productName", Request.str(p, "product"));
			o.addProperty("quantity", Request.str(p, "nHMainUnitQuantity"));
			o.addProperty("unitofMeasure", Request.str(p, "nHUnitOfMeasure"));
			o.addProperty("nHOrderItemPrice", Request.str(p, "unitPriceDisplay"));
			o.addProperty("nHShipItemStandardPrice", Request.str(p, "basePrice"));
			o.addProperty("nHShipItemAmount", String.valueOf(lineAmount(p)));
			products.add(o);
		}
		d.add("products", products);
		return data(0, d);
	}

	private Object billDetail(String billId) {
		JsonObject bill = find(BILL, "billId", billId);
		JsonObject ship = bill == null ? null : find(SHIP, "shipOrderId", Request.str(bill, "shipOrderId"));
		JsonObject sales = ship == null ? null : find(SALES, "orderId", Request.str(ship, "orderId"));
		JsonObject f = sales == null ? null : find(FORECAST, "forecastOrderId", Request.str(sales, "forecastOrderId"));
		if (f == null) {
			return answer(0, "message", "应收单不存在");
		}
		JsonObject d = new JsonObject();
		d.addProperty("nHOrderNumber", Request.str(sales, "orderNumber"));
		d.addProperty("nHShipId", Request.str(ship, "shipOrderId"));
		d.addProperty("headAccountName", Request.str(f, "account"));
		d.addProperty("factoryName", Request.str(f, "deliveryFactoryName"));
		d.addProperty("billAccountName", Request.str(f, "billToAccount"));
		d.addProperty("positionEmployeeName", Request.str(f, "salesMan"));
		d.addProperty("paymentMethod", Request.str(f, "nHPaymentMethod"));
		d.addProperty("comments", Request.str(f, "comments"));
		JsonArray products = new JsonArray();
		for (JsonElement e : products(f)) {
			JsonObject p = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("productName", Request.str(p, "product"));
			o.addProperty("quantity", Request.str(p, "nHMainUnitQuantity"));
			o.addProperty("unit", Request.str(p, "nHUnitOfMeasure"));
			o.addProperty("price", Request.str(p, "unitPriceDisplay"));
			o.addProperty("amount", String.valueOf(lineAmount(p)));
			o.addProperty("standardPrice", Request.str(p, "basePrice"));
			o.addProperty("present", "搭赠".equals(Request.str(p, "nHOrderLineType")) ? "是" : "否");
			products.add(o);
		}
		d.add("products", products);
		return data(1, d);
	}

	/** getPrice {productId, priceListId}：价格表中该产品的标准价 */
	private Object price(JsonObject q) {
		for (JsonElement e : store.rows("crmPrice", null, 0)) {
			JsonObject p = e.getAsJsonObject();
			if (Request.str(p, "productId").equals(Request.str(q, "productId"))
					&& Request.str(p, "priceListId").equals(Request.str(q, "priceListId"))) {
				JsonObject d = new JsonObject();
				d.addProperty("originalListPrice", Request.str(p, "originalListPrice"));
				return data(0, d);
			}
		}
		return answer(1, "message", "该产品在价格表中没有价格");
	}

	/** getPsTrail {shipOrderId}：司机、车辆与轨迹点 */
	private Object track(String shipOrderId) {
		JsonObject ship = find(SHIP, "shipOrderId", shipOrderId);
		if (ship == null) {
			return answer(1, "desc", "没有配送信息");
		}
		JsonObject d = new JsonObject();
		d.addProperty("driverName", Request.str(ship, "driverName"));
		d.addProperty("driverTel", Request.str(ship, "driverTel"));
		d.addProperty("vehiclePlate", Request.str(ship, "vehiclePlate"));
		d.addProperty("shipDate", time(ship, "shipTime", "MM/dd/yyyy HH:mm:ss"));
		JsonElement points = ship.get("point");
		d.add("point", points == null ? new JsonArray() : points.deepCopy());
		return data(0, d);
	}

	/** accountDetail/getInfo.do {accountID}：开票客户、返利池、信用额度、余额 */
	private Object accountDetail(Request r) {
		String accountId = Request.str(r.bodyJson(), "accountID");
		JsonObject d = new JsonObject();
		d.add("invoiceReceiptAccounts", match(store.rows("crmRefInvoiceReceipt", null, 0), "parent_account_id", null, accountId));
		d.add("accountFunds", match(store.rows("crmAccountFund", null, 0), "accountId", null, accountId));
		d.add("accountsCredits", match(store.rows("crmAccountCredit", null, 0), "accountId", null, accountId));
		d.add("accountBalances", match(store.rows("crmAccountBalance", null, 0), "accountId", null, accountId));
		JsonObject answer = data(0, d);
		answer.addProperty("message", "");
		return answer;
	}

	/** downlink 类型 getPersonalMsg：本人的 CRM 身份（账号、岗位即组织编码、最上级部门） */
	private Object personal(Request r) {
		String user = Request.str(r.bodyJson(), "deviceId");
		Store.Account a = store.accounts.get(user);
		JsonObject org = null;
		for (JsonElement e : store.rows(ORGANIZATION, null, 0)) {
			if (user.equals(Request.str(e.getAsJsonObject(), "deviceId"))) {
				org = e.getAsJsonObject();
			}
		}
		if (a == null) {
			return answer(1, "desc", "账号不存在");
		}
		JsonObject d = new JsonObject();
		d.addProperty("crm_id", String.valueOf(a.id));
		d.addProperty("name", a.name);
		d.addProperty("crm_primary_position_id", org == null ? "" : Request.str(org, "code"));
		d.addProperty("topDeptName", org == null ? a.entName : top(org));
		return data(0, d);
	}

	private String top(JsonObject org) {
		JsonObject at = org;
		for (int guard = 0; guard < 100; guard++) {
			JsonObject parent = null;
			for (JsonElement e : store.rows(ORGANIZATION, null, 0)) {
				if (Request.str(e.getAsJsonObject(), "code").equals(Request.str(at, "parentCode"))) {
					parent = e.getAsJsonObject();
				}
			}
			if (parent == null) {
				break;
			}
			at = parent;
		}
		return Request.str(at, "name");
	}

	/** 主数据分页：page 从 1 起，pageCount 每页条数；{result 0, count, data} */
	private static Object page(Request r, JsonArray rows) {
		JsonObject q = r.bodyJson();
		int count = (int) Math.max(1, number(Request.str(q, "pageCount")));
		int from = (int) (Math.max(1, number(Request.str(q, "page"))) - 1) * count;
		JsonArray data = new JsonArray();
		for (int i = from; i < rows.size() && i < from + count; i++) {
			data.add(rows.get(i));
		}
		JsonObject answer = answer(0, "desc", "");
		answer.addProperty("count", rows.size());
		answer.add("data", data);
		return answer;
	}

	/** rows 中 key 的值等于 value（value 为 null 时取 q 中 qKey 的值）的行 */
	private static JsonArray match(JsonArray rows, String key, JsonObject q, String value) {
		String wanted = q == null ? value : Request.str(q, value);
		JsonArray out = new JsonArray();
		for (JsonElement e : rows) {
			if (Request.str(e.getAsJsonObject(), key).equals(wanted)) {
				out.add(e);
			}
		}
		return out;
	}

	// ---- 后台（销售内勤、仓库、司机）的操作 ----

	/** 审核预报单：生成销售订单（已批准），预报单为已完成；返回订单 id */
	public String approve(String forecastOrderId) {
		synchronized (store) {
			JsonObject f = find(FORECAST, "forecastOrderId", forecastOrderId);
			if (f == null || !SUBMITTED.equals(Request.str(f, "status"))) {
				throw new IllegalStateException("no submitted forecast order " + forecastOrderId);
			}
			long id = store.nextId++;
			JsonObject sales = new JsonObject();
			sales.addProperty("orderId", "O" + id);
			sales.addProperty("orderNumber", "SO" + String.format("%08d", id));
			sales.addProperty("forecastOrderId", forecastOrderId);
			sales.addProperty("status", "已批准");
			sales.addProperty("orderTime", store.tick());
			sales.addProperty("approveTime", store.tick());
			store.addRow(SALES, null, sales);
			f.addProperty("status", COMPLETED);
			store.save();
			return "O" + id;
		}
	}

	/** 订单出库：生成出库单（已审核），订单为已发货；返回出库单 id */
	public String ship(String orderId, String driverName, String driverTel, String vehiclePlate) {
		synchronized (store) {
			JsonObject sales = find(SALES, "orderId", orderId);
			if (sales == null) {
				throw new IllegalStateException("no order " + orderId);
			}
			long id = store.nextId++;
			JsonObject ship = new JsonObject();
			ship.addProperty("shipOrderId", "S" + id);
			ship.addProperty("orderId", orderId);
			ship.addProperty("status", "已审核");
			ship.addProperty("shipTime", store.tick());
			ship.addProperty("driverName", driverName);
			ship.addProperty("driverTel", driverTel);
			ship.addProperty("vehiclePlate", vehiclePlate);
			ship.add("point", new JsonArray());
			store.addRow(SHIP, null, ship);
			sales.addProperty("status", "已发货");
			store.save();
			return "S" + id;
		}
	}

	/** 出库单开票：生成应收单（待确认收货）；返回应收单 id */
	public String bill(String shipOrderId) {
		synchronized (store) {
			if (find(SHIP, "shipOrderId", shipOrderId) == null) {
				throw new IllegalStateException("no outbound order " + shipOrderId);
			}
			long id = store.nextId++;
			JsonObject bill = new JsonObject();
			bill.addProperty("billId", "B" + id);
			bill.addProperty("num", "AR" + String.format("%08d", id));
			bill.addProperty("shipOrderId", shipOrderId);
			bill.addProperty("status", "已开票");
			bill.addProperty("billTime", store.tick());
			bill.addProperty("confirmReceipt", "N");
			store.addRow(BILL, null, bill);
			store.save();
			return "B" + id;
		}
	}

	/** 司机上报的一个位置（GPS 坐标）；第一个点为起运时间 */
	public void trackPoint(String shipOrderId, double latitude, double longitude, String locDesc) {
		synchronized (store) {
			JsonObject ship = find(SHIP, "shipOrderId", shipOrderId);
			if (ship == null) {
				throw new IllegalStateException("no outbound order " + shipOrderId);
			}
			long now = store.tick();
			JsonObject p = new JsonObject();
			p.addProperty("latitude", String.valueOf(latitude));
			p.addProperty("longitude", String.valueOf(longitude));
			p.addProperty("gpsTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
			p.addProperty("locDesc", locDesc);
			ship.getAsJsonArray("point").add(p);
			if (!ship.has("startDeliveryTime")) {
				ship.addProperty("startDeliveryTime", now);
			}
			store.save();
		}
	}

	/** 持有的预报单（按服务器 id 或本地 id），没有时为 null */
	public JsonObject forecastOrder(String forecastOrderId) {
		synchronized (store) {
			JsonObject f = find(FORECAST, "forecastOrderId", forecastOrderId);
			return f == null ? null : f.deepCopy();
		}
	}

	/** 某用户持有的预报单，按提交先后 */
	public List<JsonObject> forecastOrders(String user) {
		synchronized (store) {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject f : held(FORECAST)) {
				if (user.equals(Request.str(f, "user"))) {
					out.add(f.deepCopy());
				}
			}
			return out;
		}
	}

	// ---- 工具 ----

	private JsonObject forecast(JsonObject q) {
		JsonObject f = find(FORECAST, "forecastOrderId", Request.str(q, "forecastItemId"));
		String local = Request.str(q, "forecastLocalId");
		return f != null || local.isEmpty() ? f : find(FORECAST, "forecastLocalId", local);
	}

	private List<JsonObject> held(String type) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		List<Store.Row> rows = store.rows.get(type);
		if (rows != null) {
			for (Store.Row row : rows) {
				out.add(row.data);
			}
		}
		return out;
	}

	private JsonObject find(String type, String key, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (JsonObject o : held(type)) {
			if (value.equals(Request.str(o, key))) {
				return o;
			}
		}
		return null;
	}

	private void remove(String type, JsonObject held) {
		List<Store.Row> rows = store.rows.get(type);
		if (rows != null) {
			rows.removeIf(row -> row.data == held);
		}
	}

	private static JsonArray products(JsonObject order) {
		JsonElement p = order.get("products");
		return p != null && p.isJsonArray() ? p.getAsJsonArray() : new JsonArray();
	}

	/** 一行金额：下单价 × 主单位数量，搭赠为 0 */
	private static double lineAmount(JsonObject p) {
		if ("搭赠".equals(Request.str(p, "nHOrderLineType"))) {
			return 0;
		}
		return Math.round(number(Request.str(p, "unitPriceDisplay")) * number(Request.str(p, "nHMainUnitQuantity")) * 100) / 100.0;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 记录中的毫秒时间按 pattern 格式化；没有时为空串 */
	private static String time(JsonObject o, String key, String pattern) {
		String t = Request.str(o, key);
		return t.isEmpty() ? "" : new SimpleDateFormat(pattern).format(new Date((long) number(t)));
	}

	private static JsonObject answer(int result, String key, String text) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.addProperty(key, text);
		return o;
	}

	private static JsonObject data(int result, JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.add("data", data);
		return o;
	}
}
