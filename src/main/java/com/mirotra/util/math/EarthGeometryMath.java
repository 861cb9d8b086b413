package com.mirotra.util.math;

/**
 * 球面上的距离与方向计算。经纬度以度为单位，距离以米为单位。
 */
public final class EarthGeometryMath {
    /** 地球平均半径（米）。 */
    private static final double EARTH_RADIUS = 6371000;

    private EarthGeometryMath() {
    }

    /**
     * 两点间的球面距离（米），用半正矢公式计算。
     */
    public static double sphereDistance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * 从点1指向点2的方位角（度），以正北为0，顺时针增加，取值 [0, 360)。
     */
    public static double lineAngle(double lon1, double lat1, double lon2, double lat2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /**
     * 点3到经过点1和点2的大圆的距离（米）。
     */
    public static double pointToLineDistance(double lon1, double lat1, double lon2, double lat2,
                                             double lon3, double lat3) {
        double angular13 = sphereDistance(lon1, lat1, lon3, lat3) / EARTH_RADIUS;
        double bearing = Math.toRadians(lineAngle(lon1, lat1, lon3, lat3) - lineAngle(lon1, lat1, lon2, lat2));
        return Math.abs(Math.asin(Math.sin(angular13) * Math.sin(bearing)) * EARTH_RADIUS);
    }
}
