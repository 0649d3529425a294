/*
 * Comparator that sorts HistogramItem objects by getNum from largest to smallest; equal values
 * compare as 0.
 */
package com.talnodex.customer.dao;

import java.util.Comparator;

public class HistogramItemComparator implements Comparator<HistogramItem> {

	@Override
	public int compare(HistogramItem lhs, HistogramItem rhs) {
		return (lhs.getNum() < rhs.getNum()) ? 1 : ((lhs.getNum() > rhs.getNum()) ? -1 : 0);
	}

}
