/*
 * Orders LetterSortable items by sort letter. Empty letters come first, "@" precedes every other
 * non-empty letter, "#" follows every other letter, and the rest compare with String.compareTo.
 */
package com.talnodex.util;

import android.text.TextUtils;

import com.talnodex.base.LetterSortable;

import java.util.Comparator;

public class PinyinComparator implements Comparator<LetterSortable> {

	@Override
	public int compare(LetterSortable lhs, LetterSortable rhs) {
		int flag = -1;
		if (TextUtils.isEmpty(lhs.getSortLetter()) && !TextUtils.isEmpty(rhs.getSortLetter())) {
			flag = -1;
		} else if (!TextUtils.isEmpty(lhs.getSortLetter()) && TextUtils.isEmpty(rhs.getSortLetter())) {
			flag = 1;
		} else if (TextUtils.isEmpty(lhs.getSortLetter()) && TextUtils.isEmpty(rhs.getSortLetter())) {
			flag = 0;
		} else if (lhs.getSortLetter().equals(rhs.getSortLetter())) {
			flag = 0;
		} else if (lhs.getSortLetter().equals("@") || rhs.getSortLetter().equals("#")) {
			flag = -1;
		} else if (lhs.getSortLetter().equals("#") || rhs.getSortLetter().equals("@")) {
			flag = 1;
		} else {
			flag = lhs.getSortLetter().compareTo(rhs.getSortLetter());
		}
		return flag;
	}

}
