/*
 * Display fields of a letter-sorted list entry, plus a setter for its sort letter.
 */
package com.talnodex.user;

import com.talnodex.base.LetterSortable;

public interface IMUser extends LetterSortable{
	String getName();
	String getIcon();
	int getClassification();
	String getSummary();
	String getKey();
	void setSortLetter(String sortLetter);
}
