/*
 * Holds one forecast order header for local storage in the forecastOrder table, keyed by guid,
 * plus its line rows as raw JSON. Unlike the other row classes its fields carry no Column
 * annotations; only the key is marked. Every value, amounts, weights and dates included, is a
 * String, so callers parse numbers and dates themselves and an unset field reads as null. The
 * accessors only store and return fields; nothing keeps totals such as the weight sum or freight
 * amount in step with the lines.
 */
package com.norrero.orderlistlib.been;

import com.lidroid.xutils2.db.annotation.Id;
import com.lidroid.xutils2.db.annotation.NoAutoIncrement;
import com.lidroid.xutils2.db.annotation.Table;

import java.io.Serializable;

import org.json.JSONArray;

@Table(name = "forecastOrder")
public class ForecastOrder implements Serializable {

	/**
	 * guid is the primary key and NoAutoIncrement tells xUtils2 not to treat it as generated, so
	 * it must be set before the order is stored; two orders with the same guid share one key.
	 */
	@Id
	@NoAutoIncrement
	private String guid;
	/**
	 * forecastLocalId is a separate String from guid and from forecastOrderId; setting one never
	 * changes the others.
	 */
	private String forecastLocalId;
	// 预订货单号
	private String forecastOrderId;
	// 客户名称
	private String account;
	// 客户编码
	private String accountId;
	// 账单客户名称
	private String billToAccount;
	// 账单客户编码
	private String billToAccountId;
	// 付款方式(回款条件)
	private String nHPaymentMethod;
	// 发货厂编码
	private String deliveryFactoryId;
	// 发货厂名称
	private String deliveryFactoryName;
	// 库存组织编码
	private String inventoryId;
	// 库存组织名称
	private String inventoryName;
	// 提货方式
	private String pickUpType;
	// 是否包邮
	private String freightForParty;
	// 卡斯类型
	private String cassType;
	// 价目表
	private String priceListId;
	// 价目表组织
	private String priceListOrg;
	// 单价－预订货返利
	private String nHQDRebateAmount;
	// KG合计
	private String lineItemNetQtyTotalSum;
	// 确认总吨数
	private String nHComfirmWeightSum;
	// 运费定额
	private String freightRate;
	// 运费
	private String freightAmount;
	// 发货备注
	private String comments;
	// 行ID
	private String integrationId;
	// 账单地址
	private String nHBillingAddress;
	// 发货地址
	private String nHShippingAddress;
	// 订单日期
	private String orderDate;
	// 订单编号
	private String orderNumber;
	// 订单类型
	private String orderTypeId;
	// 业务单元
	private String nHQDBusinessOrgId;
	// 要求发货日期
	private String requestedShipDate;
	// 币种
	private String currencyCode;
	// 主要组织编码
	private String primaryOrganizationId;
	// 主职岗位编码
	private String primaryPositionId;

	// 销售员主职岗位
	private String salesManPrimaryPositionId;

	/**
	 * salesMan has its own field apart from salesManCrmId and salesManPrimaryPositionId, and the
	 * three are set independently.
	 */
	private String salesMan;
	// 业务员crmID
	private String salesManCrmId;
	// 确认状态
	private String salesmanConfirm;
	// 回单状态
	private String customerConfirm;
	// 订货上报方式
	private String forecastSource;
	// 行
	private
	JSONArray products;
	
	/**
	 * status has no fixed set of values here; any String, including null, is accepted.
	 */
	private String status;


	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getForecastLocalId() {
		return forecastLocalId;
	}

	public void setForecastLocalId(String forecastLocalId) {
		this.forecastLocalId = forecastLocalId;
	}

	public String getForecastOrderId() {
		return forecastOrderId;
	}

	public void setForecastOrderId(String forecastOrderId) {
		this.forecastOrderId = forecastOrderId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getBillToAccount() {
		return billToAccount;
	}

	public void setBillToAccount(String billToAccount) {
		this.billToAccount = billToAccount;
	}

	public String getBillToAccountId() {
		return billToAccountId;
	}

	public void setBillToAccountId(String billToAccountId) {
		this.billToAccountId = billToAccountId;
	}

	/**
	 * The accessor keeps the field's lower-case n after get, giving getnHPaymentMethod rather than
	 * getNHPaymentMethod; code that looks accessors up by name must use this spelling, as with the
	 * other nH fields.
	 */
	public String getnHPaymentMethod() {
		return nHPaymentMethod;
	}

	public void setnHPaymentMethod(String nHPaymentMethod) {
		this.nHPaymentMethod = nHPaymentMethod;
	}

	public String getDeliveryFactoryId() {
		return deliveryFactoryId;
	}

	public void setDeliveryFactoryId(String deliveryFactoryId) {
		this.deliveryFactoryId = deliveryFactoryId;
	}

	public String getDeliveryFactoryName() {
		return deliveryFactoryName;
	}

	public void setDeliveryFactoryName(String deliveryFactoryName) {
		this.deliveryFactoryName = deliveryFactoryName;
	}

	public String getInventoryId() {
		return inventoryId;
	}

	public void setInventoryId(String inventoryId) {
		this.inventoryId = inventoryId;
	}

	public String getInventoryName() {
		return inventoryName;
	}

	public void setInventoryName(String inventoryName) {
		this.inventoryName = inventoryName;
	}

	public String getPickUpType() {
		return pickUpType;
	}

	public void setPickUpType(String pickUpType) {
		this.pickUpType = pickUpType;
	}

	public String getFreightForParty() {
		return freightForParty;
	}

	public void setFreightForParty(String freightForParty) {
		this.freightForParty = freightForParty;
	}

	public String getCassType() {
		return cassType;
	}

	public void setCassType(String cassType) {
		this.cassType = cassType;
	}

	public String getPriceListId() {
		return priceListId;
	}

	public void setPriceListId(String priceListId) {
		this.priceListId = priceListId;
	}

	public String getPriceListOrg() {
		return priceListOrg;
	}

	public void setPriceListOrg(String priceListOrg) {
		this.priceListOrg = priceListOrg;
	}

	/**
	 * The rebate amount is text; parsing a null or non-numeric value with Double.parseDouble
	 * throws, so callers should check it before doing arithmetic.
	 */
	public String getnHQDRebateAmount() {
		return nHQDRebateAmount;
	}

	public void setnHQDRebateAmount(String nHQDRebateAmount) {
		this.nHQDRebateAmount = nHQDRebateAmount;
	}

	/**
	 * lineItemNetQtyTotalSum is stored as given and is not recomputed from products, so it stays
	 * as set even after the lines change.
	 */
	public String getLineItemNetQtyTotalSum() {
		return lineItemNetQtyTotalSum;
	}

	public void setLineItemNetQtyTotalSum(String lineItemNetQtyTotalSum) {
		this.lineItemNetQtyTotalSum = lineItemNetQtyTotalSum;
	}

	/**
	 * nHComfirmWeightSum keeps this spelling in both the field and the accessor names, so a search
	 * for Confirm will not find it.
	 */
	public String getnHComfirmWeightSum() {
		return nHComfirmWeightSum;
	}

	public void setnHComfirmWeightSum(String nHComfirmWeightSum) {
		this.nHComfirmWeightSum = nHComfirmWeightSum;
	}

	public String getFreightRate() {
		return freightRate;
	}

	public void setFreightRate(String freightRate) {
		this.freightRate = freightRate;
	}

	/**
	 * freightAmount is independent of freightRate; setting the rate does not update the amount.
	 */
	public String getFreightAmount() {
		return freightAmount;
	}

	public void setFreightAmount(String freightAmount) {
		this.freightAmount = freightAmount;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getIntegrationId() {
		return integrationId;
	}

	public void setIntegrationId(String integrationId) {
		this.integrationId = integrationId;
	}

	public String getnHBillingAddress() {
		return nHBillingAddress;
	}

	public void setnHBillingAddress(String nHBillingAddress) {
		this.nHBillingAddress = nHBillingAddress;
	}

	public String getnHShippingAddress() {
		return nHShippingAddress;
	}

	public void setnHShippingAddress(String nHShippingAddress) {
		this.nHShippingAddress = nHShippingAddress;
	}

	/**
	 * Dates are plain Strings with no format enforced here, so comparing them as text orders them
	 * correctly only if every writer uses one fixed-width format.
	 */
	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderTypeId() {
		return orderTypeId;
	}

	public void setOrderTypeId(String orderTypeId) {
		this.orderTypeId = orderTypeId;
	}

	public String getnHQDBusinessOrgId() {
		return nHQDBusinessOrgId;
	}

	public void setnHQDBusinessOrgId(String nHQDBusinessOrgId) {
		this.nHQDBusinessOrgId = nHQDBusinessOrgId;
	}

	public String getRequestedShipDate() {
		return requestedShipDate;
	}

	public void setRequestedShipDate(String requestedShipDate) {
		this.requestedShipDate = requestedShipDate;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getPrimaryOrganizationId() {
		return primaryOrganizationId;
	}

	public void setPrimaryOrganizationId(String primaryOrganizationId) {
		this.primaryOrganizationId = primaryOrganizationId;
	}

	public String getPrimaryPositionId() {
		return primaryPositionId;
	}

	public void setPrimaryPositionId(String primaryPositionId) {
		this.primaryPositionId = primaryPositionId;
	}

	/**
	 * salesManPrimaryPositionId is distinct from primaryPositionId; each has its own accessors and
	 * neither is copied from the other.
	 */
	public String getSalesManPrimaryPositionId() {
		return salesManPrimaryPositionId;
	}

	public void setSalesManPrimaryPositionId(String salesManPrimaryPositionId) {
		this.salesManPrimaryPositionId = salesManPrimaryPositionId;
	}

	public String getSalesMan() {
		return salesMan;
	}

	public void setSalesMan(String salesMan) {
		this.salesMan = salesMan;
	}

	public String getSalesManCrmId() {
		return salesManCrmId;
	}

	public void setSalesManCrmId(String salesManCrmId) {
		this.salesManCrmId = salesManCrmId;
	}

	/**
	 * salesmanConfirm and customerConfirm are two separate status Strings, kept apart from status;
	 * none of the three is derived from another.
	 */
	public String getSalesmanConfirm() {
		return salesmanConfirm;
	}

	public void setSalesmanConfirm(String salesmanConfirm) {
		this.salesmanConfirm = salesmanConfirm;
	}

	public String getCustomerConfirm() {
		return customerConfirm;
	}

	public void setCustomerConfirm(String customerConfirm) {
		this.customerConfirm = customerConfirm;
	}

	public String getForecastSource() {
		return forecastSource;
	}

	public void setForecastSource(String forecastSource) {
		this.forecastSource = forecastSource;
	}


	/**
	 * Returns the same JSONArray reference that was set, not a copy, so edits through it change
	 * this order's lines; it is null until setProducts is called.
	 */
	public JSONArray getProducts() {
		return products;
	}

	/**
	 * Stores the caller's array as is; later changes the caller makes to that array show up here.
	 */
	public void setProducts(JSONArray products) {
		this.products = products;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	
}
