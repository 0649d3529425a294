/*
 * Validates a date range and department choice before a filter is applied, showing a one-button
 * dialog for the first rule that fails.
 */
package com.norrero.orderlistlib.util;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.norrero.orderlistlib.R;

import java.util.Date;

/**日期和部门项筛选
 *
 */
public class FilterDataUtil {
	
	/**
	 * 判断日期和部门项是否符合要求
	 * @param context
	 * @param begin_time：开始日期
	 * @param end_time：结束日期
	 * @param department_cb部门的选择框
	 * @param circle_iv：部门是否有选中
	 * @return 返回true为不符合要求
	 */
	public static boolean judgmentData(Context context, String begin_time, String end_time, CheckBox department_cb, ImageView circle_iv) {
		boolean hasProblem = true;
		Date begin = SimpleDateUtil.stringToDate(begin_time);
		Date end = SimpleDateUtil.stringToDate(end_time);
		Date current = new Date();
		long c_time = current.getTime();
		long e_time = end.getTime();
		long b_time = begin.getTime();
		// Checks run in order and stop at the first failure: end before begin, end later than now,
		// a span over 30 days by SimpleDateUtil.daysBetween, then no department chosen; true means
		// a dialog was shown.
		if (e_time < b_time) {
			DialogUtils.showOneBtnComfirmAlert(context, context.getResources().getString(R.string.endDateGreater), null);
		} else if (e_time > c_time) {
			DialogUtils.showOneBtnComfirmAlert(context, context.getResources().getString(R.string.endDate_prompt), null);
		} else if (SimpleDateUtil.daysBetween(begin, end) > 30) {// 时间超过30天提示

			DialogUtils.showOneBtnComfirmAlert(context, context.getResources().getString(R.string.date_prompt), null);
		} else if (circle_iv.getVisibility() == View.GONE && !department_cb.isChecked()) {
			DialogUtils.showOneBtnComfirmAlert(context, context.getResources().getString(R.string.departmentPrompt), null);
		}else{
			 hasProblem = false;
		}
		return hasProblem;
	}

}
