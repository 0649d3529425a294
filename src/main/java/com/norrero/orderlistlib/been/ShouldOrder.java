package com.norrero.orderlistlib.been;

import java.io.Serializable;

/**
 * 应收单实体类（应收单列表的一行）
 * Filled from the server's JSON by JSONUtil, key by field name. billId is text: it is handed on
 * as the "orderId" extra and read there with getStringExtra.
 */
public class ShouldOrder implements Serializable {
	private String billId;// 应收单ID
	private String num;// 应收单编号
	private String accountName;// 客户名称
	private String status;// 状态
	private String billDate;// 开票日期
	private String factoryName;// 工厂名称
	private String totalPrice;// 金额
	private String isNeedConfirm;// 是否需要确认收货 Y/N
	private String confirmReceipt;// 是否已确认收货 Y/N

	public String getBillId() {
		return billId;
	}

	public String getNum() {
		return num;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getStatus() {
		return status;
	}

	public String getBillDate() {
		return billDate;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getIsNeedConfirm() {
		return isNeedConfirm;
	}

	public String getConfirmReceipt() {
		return confirmReceipt;
	}
}
