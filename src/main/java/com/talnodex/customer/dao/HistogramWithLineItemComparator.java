/*
 * Sorts HistogramWithLineItem entries by getRealityNum, largest first; plan values are ignored,
 * and equal reality values compare as 0.
 */
package com.talnodex.customer.dao;

import java.util.Comparator;

public class HistogramWithLineItemComparator implements Comparator<HistogramWithLineItem> {

	@Override
	public int compare(HistogramWithLineItem lhs, HistogramWithLineItem rhs) {
		return (lhs.getRealityNum() < rhs.getRealityNum()) ? 1 : ((lhs.getRealityNum() > rhs.getRealityNum()) ? -1 : 0);
	}

}
