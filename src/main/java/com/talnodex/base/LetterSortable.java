package com.talnodex.base;

/**
 * 按拼音首字母排序的条目
 */
public interface LetterSortable {
	/**
	 * 排序字母：A–Z，其他为 "#"
	 */
	String getSortLetter();

	/**
	 * 名字的首字符
	 */
	char getFirstChar();
}
