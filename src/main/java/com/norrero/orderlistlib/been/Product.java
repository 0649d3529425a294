/*
 * Holds one product line of a pre-order as a plain serializable bean: price figures, quantities, a
 * line type, an organisation, a code, and transport, rebate and other cost amounts. Every field is
 * a String with a plain getter and setter. No method derives one price from another or from the
 * costs, so the display price is stored only as it was set.
 */
package com.norrero.orderlistlib.been;

import java.io.Serializable;

/**
 * 预订单产品实体类
 */
public class Product implements Serializable{
    /**
     * Prices are kept as text, with as many decimal places as the setter was given. Compare or add
     * them only after parsing.
     */
    private String  basePrice;//"46.30",
    private String  nHMainUnitQuantity;
    private String  nHPriceWithoutCosts;//"46.30",不含运费的售价
    /**
     * The two quantity fields are independent Strings, and nothing here checks that the requested
     * and main-unit quantities agree.
     */
    private String  nHQuantityRequest;
    private String  unitPriceDisplay;//"46.30",最终售价
    private String  productOrg;
    private String nHOrderLineType;// 订单类型
    private String  oACode;
    private String nHTransportCosts;

    private String nHRebateCosts;// 申请返利金额
    private String nHOtherCosts;// 其他费用


    public String getProductOrg() {
        return productOrg;
    }

    public void setProductOrg(String productOrg) {
        this.productOrg = productOrg;
    }

    public String getnHOrderLineType() {
        return nHOrderLineType;
    }

    public void setnHOrderLineType(String nHOrderLineType) {
        this.nHOrderLineType = nHOrderLineType;
    }

    public String getnHMainUnitQuantity() {
        return nHMainUnitQuantity;
    }

    public void setnHMainUnitQuantity(String nHMainUnitQuantity) {
        this.nHMainUnitQuantity = nHMainUnitQuantity;
    }

    public String getnHQuantityRequest() {
        return nHQuantityRequest;
    }

    public void setnHQuantityRequest(String nHQuantityRequest) {
        this.nHQuantityRequest = nHQuantityRequest;
    }

    public String getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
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

    /**
     * The get/set spelling keeps the field's lower-case o, so the property name derived from the
     * accessors equals the field name oACode.
     */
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
}
