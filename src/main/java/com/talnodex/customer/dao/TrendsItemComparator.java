/*
 * Sorts TrendsItem objects by getArea from largest to smallest, using Double.compare with its
 * arguments swapped.
 */
package com.talnodex.customer.dao;

import java.util.Comparator;

public class TrendsItemComparator implements Comparator<TrendsItem> {

	@Override
	public int compare(TrendsItem lhs, TrendsItem rhs) {
		return Double.compare(rhs.getArea(), lhs.getArea());
	}

}
