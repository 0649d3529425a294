/*
 * Holds one pre-order record as a plain serializable bean: salesperson and position, customer,
 * delivery factory, order number and date, status, quantity and weight totals, forecast source and
 * identifiers, and two confirmation flags. Every field is a String with a plain getter and setter,
 * so values are stored exactly as given, with no parsing or validation, and each stays null until
 * set. The fields are independent, and nothing here computes a total or keeps the identifiers in
 * step. Java's default serialization covers all the fields, so adding, removing or retyping one
 * changes the serialized form.
 */
package com.norrero.orderlistlib.been;

import java.io.Serializable;

/**
 * 预订单实体类
 */
public class PreOrder implements Serializable{
    private String  primaryPositionId; // 业务员所属岗位id
    /**
     * Free text that may be null, with no length or content check applied.
     */
    private String comments;
    private String deliveryFactoryName;//配货工厂名称
    private String forecastOrderId;
    /**
     * The total is text and, going by the sample in its comment, may carry a unit word after the
     * number, so callers must parse it before adding totals together.
     */
    private String lineItemNetQtyTotalSum;//"5 箱",
    private String nHComfirmWeightSum;//"280公斤",
    /**
     * Unlike OutboundOrder, which names this field accountName, the customer name here is held in
     * account, next to accountId.
     */
    private String account;//客户名称
    private String orderDate;//"2015-5-4",
    /**
     * Named orderNumber here but orderNum in OutboundOrder, so code that copies between the two
     * beans must map the names by hand.
     */
    private String orderNumber;
    private String status;
    private String salesMan;//业务员
    private String forecastSource;//预测来源
    private String accountId;//客户ID
    /**
     * guid, forecastLocalId and forecastOrderId are three separate identifiers. None is generated
     * or checked here, so each stays null until a caller sets it.
     */
    private String guid;
    private String forecastLocalId;// 本地ID
    private String salesManCrmId;//业务员ID
    /**
     * Both confirmation fields are Strings rather than booleans, so the text that marks yes or no
     * is decided by the code that sets them.
     */
    private String salesmanConfirm;//业务员是否见到
    private String customerConfirm;//客户是否见到


    public String getPrimaryPositionId() {
        return primaryPositionId;
    }

    public void setPrimaryPositionId(String primaryPositionId) {
        this.primaryPositionId = primaryPositionId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getDeliveryFactoryName() {
        return deliveryFactoryName;
    }

    public void setDeliveryFactoryName(String deliveryFactoryName) {
        this.deliveryFactoryName = deliveryFactoryName;
    }

    public String getForecastOrderId() {
        return forecastOrderId;
    }

    public void setForecastOrderId(String forecastOrderId) {
        this.forecastOrderId = forecastOrderId;
    }

    public String getLineItemNetQtyTotalSum() {
        return lineItemNetQtyTotalSum;
    }

    public void setLineItemNetQtyTotalSum(String lineItemNetQtyTotalSum) {
        this.lineItemNetQtyTotalSum = lineItemNetQtyTotalSum;
    }

    /**
     * The get/set spelling keeps the field's lower-case n, so the property name derived from the
     * accessors equals the field name.
     */
    public String getnHComfirmWeightSum() {
        return nHComfirmWeightSum;
    }

    public void setnHComfirmWeightSum(String nHComfirmWeightSum) {
        this.nHComfirmWeightSum = nHComfirmWeightSum;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSalesMan() {
        return salesMan;
    }

    public void setSalesMan(String salesMan) {
        this.salesMan = salesMan;
    }

    public String getForecastSource() {
        return forecastSource;
    }

    public void setForecastSource(String forecastSource) {
        this.forecastSource = forecastSource;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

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

    public String getSalesManCrmId() {
        return salesManCrmId;
    }

    public void setSalesManCrmId(String salesManCrmId) {
        this.salesManCrmId = salesManCrmId;
    }
}
