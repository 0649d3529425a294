/*
 * Callback interface that receives each HcLocation through onLocationChanged.
 */
package com.talnodex.location.locators;

/**
 * 使用者通过实现该listener以接收位置信息
 * 
 */
public interface HcLocationListener
{
	void onLocationChanged(HcLocation hclocation);
}
