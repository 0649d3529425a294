/*
 * Limits an EditText to money amounts by switching it to a decimal keyboard and appending a filter
 * that checks each edit against the text it would produce.
 */
package com.norrero.orderlistlib.util;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 输入框工具
 */
public class ViewUtils {

	/**
	 * 金额输入：只能输入数字和一个小数点，小数最多两位，如 "12.5"、"0.35"，不能输入 "1.234"。
	 * The filter is added to those the field already has.
	 */
	public static void moneyInput(EditText editText) {
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		InputFilter[] filters = editText.getFilters();
		InputFilter[] all = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, all, 0, filters.length);
		all[filters.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Builds the text as it would be after the edit, so pasted text and inserts in the
				// middle are checked as a whole.
				String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				int dot = result.indexOf('.');
				if (dot >= 0 && (result.indexOf('.', dot + 1) >= 0 || result.length() - dot - 1 > 2)) {
					// Returning the replaced span rejects the edit; for example, typing 4 after
					// "1.23" would give three decimals and is undone.
					return dest.subSequence(dstart, dend);
				}
				return null;
			}
		};
		editText.setFilters(all);
	}
}
