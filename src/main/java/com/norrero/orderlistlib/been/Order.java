package com.norrero.orderlistlib.been;

import java.io.Serializable;

/**
 * 订单实体类（订单列表 orderlist 的一行）
 * Filled from the server's JSON by JSONUtil, key by field name. orderId is text, because it is
 * handed on as the "orderId" extra and read there with getStringExtra.
 */
public class Order implements Serializable {
	private String orderId;// 订单ID
	private String orderNumber;// 订单编号
	private String account;// 客户名称
	private String accountId;// 客户编码
	private String salesMan;// 业务员
	private String status;// 订单状态
	private String orderDate;// 订单日期
	private String deliveryFactoryName;// 发货工厂名称
	private String lineItemNetQtyTotalSum;// 金额合计
	private String nHComfirmWeightSum;// 确认总重量

	public String getOrderId() {
		return orderId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getAccount() {
		return account;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getSalesMan() {
		return salesMan;
	}

	public String getStatus() {
		return status;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getDeliveryFactoryName() {
		return deliveryFactoryName;
	}

	public String getLineItemNetQtyTotalSum() {
		return lineItemNetQtyTotalSum;
	}

	public String getnHComfirmWeightSum() {
		return nHComfirmWeightSum;
	}
}
