/*
 * Holds one outbound shipment record as a plain serializable bean: salesperson and position,
 * customer, delivery factory, order and shipment numbers, status, price, and delivery tracking
 * details plus a long time value. Every field except time is a String with a matching getter and
 * setter. The accessors do no validation, conversion or defaulting. A new object has every String
 * null and time at 0, and no field is tied to another, so callers can fill whichever fields they
 * have in any order. Java's default serialization covers all the fields, so adding, removing or
 * retyping one changes the serialized form.
 */
package com.norrero.orderlistlib.been;

import java.io.Serializable;

/**
 * 出库单实体类
 */
public class OutboundOrder implements Serializable {
    private String primaryPositionId; // 业务员所属岗位id
    private String salesMan;//业务员
    private String salesManCrmId;//业务员CRM编码
    private String deliveryFactoryName;//配货工厂名称
    private String accountId;//客户ID
    private String accountName;//客户名称
    /**
     * No accessor trims or parses this count, so it comes back exactly as the text it was set
     * with, or null.
     */
    private String nHTotalShipNum;

    private String orderNum;//订单号
    private String shipOrderId;//出库单号
    /**
     * Stored separately from psOrderStatus, and setting one never updates the other, so a caller
     * that needs both must set both.
     */
    private String status;
    private String submitDate;
    /**
     * Kept as text rather than a number, so any arithmetic on the price needs parsing by the
     * caller first.
     */
    private String totalPrice;


    private String driverTel;//司机电话
    private String vehiclePlate;//车牌号
    private String startDeliveryTime;//起运时间
    private String consigneeAcountTel;//客户收货人电话
    private String psOrderStatus;//出库单状态（已出库，已办单，已送达）

    private String endDeliveryTime;//实际送达时间




    /**
     * The only primitive field, so it reads 0 rather than null until setTime is called.
     */
    private long time;


    public String getPrimaryPositionId() {
        return primaryPositionId;
    }

    public void setPrimaryPositionId(String primaryPositionId) {
        this.primaryPositionId = primaryPositionId;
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

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getDeliveryFactoryName() {
        return deliveryFactoryName;
    }

    public void setDeliveryFactoryName(String deliveryFactoryName) {
        this.deliveryFactoryName = deliveryFactoryName;
    }

    /**
     * The accessor keeps the field's lower-case n right after get and set, so the property name
     * derived from the accessors matches the field name exactly. Renaming one without the other
     * breaks that match.
     */
    public String getnHTotalShipNum() {
        return nHTotalShipNum;
    }

    public void setnHTotalShipNum(String nHTotalShipNum) {
        this.nHTotalShipNum = nHTotalShipNum;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getShipOrderId() {
        return shipOrderId;
    }

    public void setShipOrderId(String shipOrderId) {
        this.shipOrderId = shipOrderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getDriverTel() {
        return driverTel;
    }

    public void setDriverTel(String driverTel) {
        this.driverTel = driverTel;
    }

    public String getVehiclePlate() {
        return vehiclePlate;
    }

    public void setVehiclePlate(String vehiclePlate) {
        this.vehiclePlate = vehiclePlate;
    }

    public String getStartDeliveryTime() {
        return startDeliveryTime;
    }

    public void setStartDeliveryTime(String startDeliveryTime) {
        this.startDeliveryTime = startDeliveryTime;
    }

    public String getConsigneeAcountTel() {
        return consigneeAcountTel;
    }

    public void setConsigneeAcountTel(String consigneeAcountTel) {
        this.consigneeAcountTel = consigneeAcountTel;
    }

    public String getPsOrderStatus() {
        return psOrderStatus;
    }

    public void setPsOrderStatus(String psOrderStatus) {
        this.psOrderStatus = psOrderStatus;
    }

    public String getEndDeliveryTime() {
        return endDeliveryTime;
    }

    public void setEndDeliveryTime(String endDeliveryTime) {
        this.endDeliveryTime = endDeliveryTime;
    }

    /**
     * Returns 0 for an object whose time was never set, which callers cannot tell apart from an
     * explicit 0.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
