/*
 * Converts between WGS-84 and GCJ-02: wgs84ToGcj02 computes the shift in closed form from the
 * point's offset to 105°E, 35°N, and gcj02ToWgs84 inverts it by calling the forward transform
 * repeatedly. The two transform helpers give the raw shift, which the forward method scales into
 * degrees using the ellipsoid constants.
 */
package com.ixnofen.soslocation;

/**
 * 坐标转换：WGS-84（GPS 坐标）与 GCJ-02（国测局坐标）互转。
 * Both methods take latitude first and return {latitude, longitude}; points outside China are
 * returned unchanged, as GCJ-02 equals WGS-84 there.
 */
public class UtilConverter {

    /** Semi-major axis of the Krasovsky 1940 ellipsoid that GCJ-02 is defined on. */
    private static final double A = 6378245.0;
    /** Its first eccentricity squared. */
    private static final double EE = 0.00669342162296594323;

    public static double[] wgs84ToGcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        // magic becomes 1 - e² sin²φ, the common term of both radii of curvature used below.
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the meridian radius A(1 - e²) / (1 - e² sin²φ)^1.5 times π, then multiplying
        // by 180, turns the latitude shift into degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // The longitude shift uses the parallel's radius, A / sqrt(1 - e² sin²φ) · cos φ, so it
        // grows toward the poles.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }

    /**
     * Inverts wgs84ToGcj02 by iteration, to well under a millimetre.
     */
    public static double[] gcj02ToWgs84(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double wLat = lat;
        double wLon = lon;
        // Fixed-point iteration starting from the GCJ-02 point: each round shifts the guess,
        // subtracts its error against the input and tries again.
        for (int i = 0; i < 30; i++) {
            double[] g = wgs84ToGcj02(wLat, wLon);
            double errLat = g[0] - lat;
            double errLon = g[1] - lon;
            wLat -= errLat;
            wLon -= errLon;
            // The loop stops once both errors are below 1e-10 degrees, or after 30 rounds at most.
            if (Math.abs(errLat) < 1e-10 && Math.abs(errLon) < 1e-10) {
                break;
            }
        }
        return new double[]{wLat, wLon};
    }

    /**
     * A plain bounding box in degrees: any point inside it is shifted, any point outside is
     * returned as given.
     */
    private static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * x and y are degree offsets from 105°E and 35°N; the result is the raw latitude shift that
     * wgs84ToGcj02 scales into degrees.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Same inputs as transformLat, giving the raw longitude shift.
     */
    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
