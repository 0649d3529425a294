/*
 * Picks evenly spaced, round tick values for a chart axis. niceNum rounds a span to 1, 2, 5 or 10
 * times a power of ten.
 */
package com.talnodex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表坐标轴刻度
 */
public class MathHelper {

	/**
	 * 覆盖 min 到 max 的整齐刻度（约 count 个，步长取 1、2、5 乘 10 的幂），最后一个刻度不小于 max
	 */
	public static List<Float> getLabels(double min, double max, int count) {
		if (max <= min) {
			max = min + 1;
		}
		// Example: min 0, max 95 and count 5 give a range of 100 and a step of 20, producing the
		// labels 0, 20, 40, 60, 80, 100.
		double range = niceNum(max - min, false);
		double step = niceNum(range / Math.max(1, count - 1), true);
		double start = Math.floor(min / step) * step;
		double end = Math.ceil(max / step) * step;
		List<Float> labels = new ArrayList<Float>();
		// The half-step slack in the loop bound and the rounding in the body absorb floating-point
		// drift from the repeated addition.
		for (double v = start; v <= end + step / 2; v += step) {
			labels.add((float) (Math.round(v / step) * step));
		}
		return labels;
	}

	private static double niceNum(double x, boolean round) {
		double exp = Math.floor(Math.log10(x));
		double f = x / Math.pow(10, exp);
		double nf;
		if (round) {
			nf = f < 1.5 ? 1 : f < 3 ? 2 : f < 7 ? 5 : 10;
		} else {
			nf = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
		}
		return nf * Math.pow(10, exp);
	}
}
