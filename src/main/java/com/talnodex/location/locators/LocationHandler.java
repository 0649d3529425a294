package com.talnodex.location.locators;

/**
 * <p>
 * 位置信息处理器。
 * 将各个位置信息监听器的回调包装起来，使回调返回的位置信息能被处理并最终交由匹配的hcLocationClient处理。
 * <p>
 *
 */
public interface LocationHandler
{
	/**
	 * Receives each location a Locator produces, either directly or posted to a looper.
	 */
	void handleLocation(HcLocation location);
}
