package com.norrero.orderlistlib.been;

import java.io.Serializable;

/**
 * 订单进度的一步
 * type: 0 预报单, 1 订单, 2 出库单, 3 应收单, 4 配送. date is "yyyy-MM-dd HH:mm:ss", so text
 * order is time order; the newest step sorts first.
 */
public class OrderProgress implements Serializable, Comparable<OrderProgress> {
	private String date;
	private String orderId;
	private String content;
	private int type;

	public OrderProgress(String date, String orderId, String content, int type) {
		this.date = date;
		this.orderId = orderId;
		this.content = content;
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	@Override
	public int compareTo(OrderProgress another) {
		String d1 = date == null ? "" : date;
		String d2 = another.date == null ? "" : another.date;
		return d2.compareTo(d1);
	}
}
