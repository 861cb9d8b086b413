/*
 * Holds one sampled fix: its position, timestamp, precision and device fields, plus values derived
 * against the preceding fix. Setting the precision also fixes the LocationMode, and setPrevPoint
 * fills distance, duration, speed, BehaviorMode and angle, which keep their -1 or unknown defaults
 * until a predecessor is linked. The derived values are stored rather than recomputed, so any
 * later change to position or time needs another setPrevPoint call to stay consistent.
 * TrackFragment and TrackOptimizer make that call after they move or merge points.
 */
package com.mirotra.tools.track.optimizer;

import com.mirotra.util.math.EarthGeometryMath;

import java.text.SimpleDateFormat;

/** 轨迹过滤接口点 */
public class LocationPoint {
    private int pId;
    /**
     * 999 marks an unset longitude or latitude, and setPrevPoint checks it before deriving
     * anything; angle is the heading from the previous fix, and range is a spread in metres set on
     * the centre point built by TrackFragment.getRarefied.
     */
    private double
            longitude = 999,
            latitude = 999,
            angle = 0,
            range = 0;
    private long timelong = -1, totalDuration;
    /**
     * distance is the whole metres from the previous fix, truncated by the int cast, and stays -1
     * until setPrevPoint runs; precision stays -1 until setPrecision is called.
     */
    private int
            precision = -1,
            distance = -1,
            power;
    private float speed = -1;
    /**
     * Milliseconds since the previous fix, as set by setPrevPoint; TrackFragment sums these for
     * its total duration.
     */
    private long duration = -1;

    String netType;

    public String getNetType() {
        return netType;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    boolean gpsState;

    public boolean isGpsState() {
        return gpsState;
    }

    public void setGpsState(boolean gpsState) {
        this.gpsState = gpsState;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    private String provider;


    private BehaviorMode behaviorMode = BehaviorMode.unknown;
    private LocationMode locationMode = LocationMode.unknown;
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");


    public void setPID(int pID) {
        pId = pID;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setTimelong(long timelong) {
        this.timelong = timelong;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
        // Keeps locationMode in step with every precision change, so the mode is never set on its
        // own.
        locationMode = LocationMode.getMode(precision);
    }

    /**
     * Derives distance, duration, speed, behavior mode and heading from the previous point. Does
     * nothing when prev is null or this point has no position or time. Duration 0 gives an
     * infinite or NaN speed, which BehaviorMode.getMode classes as exception.
     */
    public void setPrevPoint(LocationPoint prevPoint) {
        if (prevPoint != null && longitude != 999 & latitude != 999 & timelong != -1) {
            // Rounded down to whole metres by the int cast, so several very short legs can each
            // count as 0.
            distance = (int) EarthGeometryMath.sphereDistance(prevPoint.longitude, prevPoint.latitude, longitude, latitude);
            duration = timelong - prevPoint.getTimelong();
            // Metres and milliseconds: 100 m over 10000 ms gives 100*3600/10000 = 36, i.e. km/h.
            speed = distance * 3600f / (duration);
            behaviorMode = BehaviorMode.getMode(speed);
            // Heading of the leg from the previous fix to this one; TrackFragment.denoise compares
            // these between neighbouring points.
            angle = EarthGeometryMath.lineAngle(prevPoint.longitude, prevPoint.latitude, longitude, latitude);
        }
    }


    public int getPID() {
        return pId;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getTimelong() {
        return timelong;
    }

    public int getPrecision() {
        return precision;
    }

    public float getSpeed() {
        return speed;
    }

    public double getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public BehaviorMode getBehaviorMode() {
        return behaviorMode;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }


    public double getAngle() {
        return angle;
    }


    public double getRange() {
        return range;
    }

    public void setRange(double range) {
        this.range = range;
    }
}
