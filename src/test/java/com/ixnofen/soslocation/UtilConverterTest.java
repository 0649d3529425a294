package com.ixnofen.soslocation;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class UtilConverterTest {

	/** Tiananmen area: the published GCJ-02 offset of a WGS-84 point, and back again. */
	@Test
	public void convertsBetweenWgs84AndGcj02InChina() {
		double[] gcj = UtilConverter.wgs84ToGcj02(39.915, 116.404);
		assertArrayEquals(new double[]{39.91640428150164, 116.41024449916938}, gcj, 1e-9);
		assertArrayEquals(new double[]{39.915, 116.404}, UtilConverter.gcj02ToWgs84(gcj[0], gcj[1]), 1e-9);
	}

	/** Outside China GCJ-02 is WGS-84: a point there is left as it is. */
	@Test
	public void leavesPointsOutsideChinaAlone() {
		assertArrayEquals(new double[]{51.4779, -0.0015}, UtilConverter.wgs84ToGcj02(51.4779, -0.0015), 0);
		assertArrayEquals(new double[]{51.4779, -0.0015}, UtilConverter.gcj02ToWgs84(51.4779, -0.0015), 0);
	}
}
