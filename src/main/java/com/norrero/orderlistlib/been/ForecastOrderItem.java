/*
 * Describes one forecast order line: product identity, quantities, unit data, the price and its
 * parts, and the factory and inventory it ships from. It has no table annotations, and every
 * value, numbers included, is a String, so callers parse quantities, prices and conversion rates
 * themselves. The getters and setters only hold values; nothing derives one field from another.
 */
package com.norrero.orderlistlib.been;

import java.io.Serializable;

public class ForecastOrderItem implements Serializable {

	// 预订货行ID
	private String forecastLineId;
	// 商品编号
	private String product;
	// 商品ID
	private String productId;
	// 单品主单位数量
	private String nHMainUnitQuantity;
	// 单品单位
	private String nHUnitOfMeasure;
	// 价目表行-单价
	private String basePrice;
	// 预订货明细类型
	private String nHOrderLineType;
	// 单价－显示
	private String unitPriceDisplay;
	// 单价－不含附加费
	private String nHPriceWithoutCosts;
	// 产品代码
	private String oACode;
	// 单价－运费
	private String nHTransportCosts;
	// 单价－返利
	private String nHRebateCosts;
	// 单价－其它费用
	private String nHOtherCosts;
	// 币种
	private String currencyCode;
	// CRMID
	private String integrationId2;
	// 确认数量
	private String nHQuantityConfirm;
	// 订货数量
	private String nHQuantityRequest;
	// 产品至斤系数
	private String nHToKGRate;
	// 产品至箱系数
	private String nHToSKURate;
	// 订货数量
	private String quantityRequested;
	// 单位转换组编号
	private String unitConversionGroupId;
	// 辅助单位
	private String nHAuxiliaryUnit;
	// 发货厂
	private String nHDeliveryFactoryId;
	// 库存组织
	private String nHInventoryId;
	
	/**
	 * forecastLineId is not checked when set; an empty or duplicate id is stored as given.
	 */
	public String getForecastLineId() {
		return forecastLineId;
	}

	public void setForecastLineId(String forecastLineId) {
		this.forecastLineId = forecastLineId;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * The main-unit quantity is kept apart from the requested and confirmed quantities; converting
	 * between them with nHToKGRate or nHToSKURate is left to callers.
	 */
	public String getnHMainUnitQuantity() {
		return nHMainUnitQuantity;
	}

	public void setnHMainUnitQuantity(String nHMainUnitQuantity) {
		this.nHMainUnitQuantity = nHMainUnitQuantity;
	}

	public String getnHUnitOfMeasure() {
		return nHUnitOfMeasure;
	}

	public void setnHUnitOfMeasure(String nHUnitOfMeasure) {
		this.nHUnitOfMeasure = nHUnitOfMeasure;
	}

	/**
	 * basePrice, unitPriceDisplay, nHPriceWithoutCosts and the three cost fields are stored
	 * separately, so the price is never summed here from its transport, rebate and other parts.
	 */
	public String getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(String basePrice) {
		this.basePrice = basePrice;
	}

	public String getnHOrderLineType() {
		return nHOrderLineType;
	}

	public void setnHOrderLineType(String nHOrderLineType) {
		this.nHOrderLineType = nHOrderLineType;
	}

	public String getUnitPriceDisplay() {
		return unitPriceDisplay;
	}

	public void setUnitPriceDisplay(String unitPriceDisplay) {
		this.unitPriceDisplay = unitPriceDisplay;
	}

	public String getnHPriceWithoutCosts() {
		return nHPriceWithoutCosts;
	}

	public void setnHPriceWithoutCosts(String nHPriceWithoutCosts) {
		this.nHPriceWithoutCosts = nHPriceWithoutCosts;
	}

	public String getoACode() {
		return oACode;
	}

	public void setoACode(String oACode) {
		this.oACode = oACode;
	}

	public String getnHTransportCosts() {
		return nHTransportCosts;
	}

	public void setnHTransportCosts(String nHTransportCosts) {
		this.nHTransportCosts = nHTransportCosts;
	}

	public String getnHRebateCosts() {
		return nHRebateCosts;
	}

	public void setnHRebateCosts(String nHRebateCosts) {
		this.nHRebateCosts = nHRebateCosts;
	}

	public String getnHOtherCosts() {
		return nHOtherCosts;
	}

	public void setnHOtherCosts(String nHOtherCosts) {
		this.nHOtherCosts = nHOtherCosts;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getIntegrationId2() {
		return integrationId2;
	}

	public void setIntegrationId2(String integrationId2) {
		this.integrationId2 = integrationId2;
	}

	/**
	 * nHQuantityConfirm starts null and is not copied from the requested quantity.
	 */
	public String getnHQuantityConfirm() {
		return nHQuantityConfirm;
	}

	public void setnHQuantityConfirm(String nHQuantityConfirm) {
		this.nHQuantityConfirm = nHQuantityConfirm;
	}

	/**
	 * nHQuantityRequest and quantityRequested are two fields for the ordered amount; setting one
	 * leaves the other unchanged, so code that fills one must fill the other if both are read.
	 */
	public String getnHQuantityRequest() {
		return nHQuantityRequest;
	}

	public void setnHQuantityRequest(String nHQuantityRequest) {
		this.nHQuantityRequest = nHQuantityRequest;
	}

	/**
	 * The rate is text; Double.parseDouble on a null rate throws NullPointerException and on a
	 * non-numeric one NumberFormatException, so check it before use.
	 */
	public String getnHToKGRate() {
		return nHToKGRate;
	}

	public void setnHToKGRate(String nHToKGRate) {
		this.nHToKGRate = nHToKGRate;
	}

	public String getnHToSKURate() {
		return nHToSKURate;
	}

	public void setnHToSKURate(String nHToSKURate) {
		this.nHToSKURate = nHToSKURate;
	}

	public String getQuantityRequested() {
		return quantityRequested;
	}

	public void setQuantityRequested(String quantityRequested) {
		this.quantityRequested = quantityRequested;
	}

	/**
	 * unitConversionGroupId is held only as a String; this class does not load or check the group
	 * it names.
	 */
	public String getUnitConversionGroupId() {
		return unitConversionGroupId;
	}

	public void setUnitConversionGroupId(String unitConversionGroupId) {
		this.unitConversionGroupId = unitConversionGroupId;
	}

	public String getnHAuxiliaryUnit() {
		return nHAuxiliaryUnit;
	}

	public void setnHAuxiliaryUnit(String nHAuxiliaryUnit) {
		this.nHAuxiliaryUnit = nHAuxiliaryUnit;
	}

	/**
	 * nHDeliveryFactoryId and nHInventoryId are held per line, separate from the deliveryFactoryId
	 * and inventoryId of ForecastOrder, and are not filled from them here.
	 */
	public String getnHDeliveryFactoryId() {
		return nHDeliveryFactoryId;
	}

	public void setnHDeliveryFactoryId(String nHDeliveryFactoryId) {
		this.nHDeliveryFactoryId = nHDeliveryFactoryId;
	}

	public String getnHInventoryId() {
		return nHInventoryId;
	}

	public void setnHInventoryId(String nHInventoryId) {
		this.nHInventoryId = nHInventoryId;
	}
	
}
