/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which is billing and is not
 * rebuilt. No payment can be made on this machine: pay answers as the SDK does when the order was
 * not paid, resultStatus 6001 (the user left the cashier), never 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** 阻塞调用：返回 resultStatus={..};memo={..};result={..} */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={本机无法支付, 订单未支付};result={}";
	}
}
