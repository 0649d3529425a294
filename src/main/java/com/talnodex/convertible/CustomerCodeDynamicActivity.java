/*
 * Opens the dynamic form with a customer code taken from the intent, and writes that code into
 * every TsEditTextSearch widget after the parent has loaded the controllers.
 */
package com.talnodex.convertible;

import android.content.Intent;
import android.os.Bundle;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.text.TsEditTextSearch;

/**
 * 创建页面传入客户编号
 */
public class CustomerCodeDynamicActivity extends DynamicIncreasedActivity {
	private String customerCode;

	@Override
	public void initIntent() {
		// 原标签的intent
		Intent intent = getIntent();
		Bundle bund = intent.getExtras();
		if (bund != null) {
			// Without extras customerCode stays null, and null is passed to setValue.
			customerCode = bund.getString("customerCode");
		}
	}
	/**
	 * 重写此方法用于客户页面显示客户编号
	 */
	@Override
	public void loadControllers() {
		super.loadControllers();
		for (AbstractWidget v:m_ctrl){
			if (v!=null&&v instanceof TsEditTextSearch){
				v.setValue(customerCode);
			}
		}
	}
}
