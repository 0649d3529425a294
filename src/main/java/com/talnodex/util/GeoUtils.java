/*
 * Computes the geodesic distance between two longitude/latitude points on a reference ellipsoid.
 * It iterates on the longitude difference on an auxiliary sphere until that value settles, then
 * applies a series correction for the arc length. GaussSphere supplies the ellipsoid's semi-major
 * axis and flattening, and the result is given in whole metres.
 */
package com.talnodex.util;

/**
 * 地理计算：两点间的椭球面距离。
 */
public class GeoUtils {

    /**
     * Reference ellipsoids: semi-major axis in metres and flattening.
     */
    public enum GaussSphere {
        WGS84(6378137.0, 1 / 298.257223563);

        final double a;
        final double f;

        GaussSphere(double a, double f) {
            this.a = a;
            this.f = f;
        }
    }

    /**
     * Distance in metres, rounded, between two points given in degrees (longitude first) on the
     * ellipsoid, by Vincenty's inverse formula.
     */
    public static int distanceOfTwoPoints(double lon1, double lat1, double lon2, double lat2, GaussSphere sphere) {
        double a = sphere.a;
        double f = sphere.f;
        // The semi-minor axis is derived as a·(1 − f), which is about 6,356,752 m for WGS84.
        double b = a * (1 - f);
        double l = Math.toRadians(lon2 - lon1);
        // Reduced latitudes: atan((1 − f)·tan φ) maps each geodetic latitude onto the auxiliary
        // sphere.
        double u1 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat1)));
        double u2 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat2)));
        double sinU1 = Math.sin(u1), cosU1 = Math.cos(u1);
        double sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);

        double lambda = l;
        double sinSigma = 0, cosSigma = 0, sigma = 0, cosSqAlpha = 0, cos2SigmaM = 0;
        // The loop runs at most 200 times and stops once lambda changes by less than 1e-12
        // radians. If it has not settled by then, the last computed values are used as they are.
        for (int i = 0; i < 200; i++) {
            double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
            sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda)
                    + (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
            if (sinSigma == 0) {
                return 0; // the same point
            }
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            cos2SigmaM = cosSqAlpha != 0 ? cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha : 0; // on the equator
            double c = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
            double previous = lambda;
            lambda = l + (1 - c) * f * sinAlpha
                    * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
            if (Math.abs(lambda - previous) < 1e-12) {
                break;
            }
        }
        // uSq scales cos²α by the second eccentricity squared, (a² − b²)/b². bigA and bigB are the
        // series coefficients used for the arc length.
        double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
        double bigA = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double bigB = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double deltaSigma = bigB * sinSigma * (cos2SigmaM + bigB / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
                - bigB / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
        // The distance is b·A·(σ − Δσ) in metres, rounded and then cast to int.
        return (int) Math.round(b * bigA * (sigma - deltaSigma));
    }
}
