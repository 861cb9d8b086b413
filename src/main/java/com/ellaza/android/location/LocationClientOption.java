/*
 * Holds the settings for a location request: priority mode, network and GPS scan intervals, result
 * type, GPS timeout, host type and GPS coordinate system. The setters coerce input instead of
 * rejecting it. Unknown priorities and result types fall back to defaults, intervals and the
 * timeout are raised to minimums, and unknown coordinate types are ignored. The GPS timeout is set
 * explicitly through setGpsExpire, which records that in gpsExpireSet, or derived from the GPS
 * interval by computeGpsExpire, which does not read or change that flag.
 */
package com.ellaza.android.location;

/**
 * 定位参数。
 */
public final class LocationClientOption {

    /**
     * These are the only coordinate-system names setGPSCoorType accepts. Any other string leaves
     * the current type unchanged.
     */
    public static final String COORTYPE_WD = "wd";

    public static final String COORTYPE_CN = "cn";


    /**
     * 进行地址请求的优先级。 {@link LocationMode}
     */
    private int priority = LocationMode.NETWORK_ONLY;

    /** 扫描网络定位的时间间隔。 */
    private long scanSpanNetWork = LocationEngine.DEFAULT_SCAN_SPAN_NETWORK;

    /** 扫描GPS定位的时间间隔。 */
    private long scanSpanGPS = 1000L;

    /**
     * When it is set through setResultType, this value always stays within 0 to 2.
     */
    private int resultType = LocationEngine.DEFAULT_RESULT_TYPE;

    /** GPS的超时时间。 */
    private long gpsExpire = 20000L;


    /**
     * 发送定位请求的服务器地址。
     */
    public enum HostType {

        /**
         * QF is the host type that new options start with.
         */
        QF,

        /**
         * 无线定位服务。
         */
        WIRELESS;

        /**
         * 返回 {@link #values()} 的副本。
         *
         * @see Enum#values()
         */
        public static HostType[] copyValues() {
            return values().clone();
        }
    }


    /**
     * setHostType does no check, so this field can become null.
     */
    private HostType hostType = HostType.QF;

    /**
     * GPS定位时使用的坐标系。
     *
     * @see #setGPSCoorType(String)
     */
    private String gpsCoorType = COORTYPE_CN;

    /**
     * 是否设置过Gps过期时间。
     *
     * @see #isGpsExpireSet
     * @see #setGpsExpire(long)
     */
    private boolean gpsExpireSet = false;

    public final HostType getHostType() {
        return hostType;
    }

    public final void setHostType(HostType hostType) {
        this.hostType = hostType;
    }

    /**
     * 获取GPS使用的坐标系。
     *
     * @return 可能值：
     * <ul>
     * <li>{@link #COORTYPE_CN}</li>
     * <li>{@link #COORTYPE_WD}</li>
     * </ul>
     */
    public final String getGPSCoorType() {
        return gpsCoorType;
    }

    /**
     * 设置 GPS 定位使用的坐标系。默认的坐标系是 {@link #COORTYPE_CN}。
     *
     * @param coorType 可能值：
     * <ul>
     * <li>cn</li>
     * <li>wd</li>
     * </ul>
     */
    public final void setGPSCoorType(String coorType) {
        if (coorType != null) {
            // The value is trimmed, so " wd " is stored as "wd". Null, empty or unknown values
            // keep the previous type.
            String type = coorType.trim();
            if (COORTYPE_CN.equals(type) || COORTYPE_WD.equals(type)) {
                gpsCoorType = type;
            }
        }
    }

    /**
     * 设置结果类型，取值为 0、1 或 2，其他值按 2 处理。
     */
    public final void setResultType(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
                this.resultType = type;
                break;
            default:
                this.resultType = 2;
                break;
        }
    }

    public final int getResultType() {
        return resultType;
    }

    /**
     * 进行地址请求的优先级
     */
    public final int getPriority() {
        return priority;
    }

    /**
     * 设置进行地址请求的优先级。
     */
    public final void setPriority(int priority) {
        // Only the four LocationMode constants are kept. For example, 0x100 falls back to
        // NETWORK_ONLY, which is also the initial value.
        switch (priority) {
            case LocationMode.GPS_FIRST:
            case LocationMode.NETWORK_ONLY:
            case LocationMode.GPS_FIRST_DELAY:
            case LocationMode.GPS_ONLY:
                this.priority = priority;
                break;
            default:
                this.priority = LocationMode.NETWORK_ONLY;
                break;
        }
    }

    /**
     * 进行网络定位请求的时间间隔，即定位计算的频率。
     *
     * @see #setScanSpanNetWork(long)
     */
    public final long getScanSpanNetWork() {
        return scanSpanNetWork;
    }

    /**
     * 设置时间间隔。
     * <p>设置值小于默认的网络扫描间隔时，以默认间隔计算。</p>
     *
     * @param scanSpanNetWork 单位为毫秒。
     * @see #getScanSpanNetWork()
     */
    public final void setScanSpanNetWork(long scanSpanNetWork) {
        // The engine default is the lower bound. For example, 0 or any negative value stores
        // DEFAULT_SCAN_SPAN_NETWORK.
        this.scanSpanNetWork = Math.max(LocationEngine.DEFAULT_SCAN_SPAN_NETWORK, scanSpanNetWork);
    }

    /**
     * 进行GPS定位请求的时间间隔，即定位计算的频率。
     *
     * @see #setScanSpanGPS(long)
     */
    public final long getScanSpanGPS() {
        return scanSpanGPS;
    }

    /**
     * 设置进行GPS定位请求的时间间隔，即定位计算的频率。
     * <p>设置值小于1秒时，以值 1000 计算。</p>
     *
     * @param scanSpanGPS 单位为毫秒。
     * @see #getScanSpanGPS()
     */
    public final void setScanSpanGPS(long scanSpanGPS) {
        // For example, 500 is stored as 1000, and 3000 is kept as is.
        this.scanSpanGPS = Math.max(1000L, scanSpanGPS);
    }

    /**
     * 请求定位超时的毫秒数。
     *
     * @see #setGpsExpire(long)
     */
    public final long getGpsExpire() {
        return gpsExpire;
    }

    /**
     * 设置请求定位超时的毫秒数。
     * <p>设置值小于20秒，以20秒计算。</p>
     *
     * @param gpsExpire 单位为毫秒。
     * @see #getGpsExpire()
     */
    public final void setGpsExpire(long gpsExpire) {
        // The flag is set even when the value is raised. For example, setGpsExpire(5000) stores
        // 20000 and marks the timeout as explicit.
        this.gpsExpire = Math.max(20000L, gpsExpire);
        this.gpsExpireSet = true;
    }


    /**
     * 根据GPS扫描间隔设置默认的超时时间：间隔不超过10秒时为20秒，否则为间隔的两倍。
     */
    protected final void computeGpsExpire() {
        // The shift doubles the interval. For example, 15000 gives 30000, while exactly 10000
        // gives 20000. This overwrites any value set through setGpsExpire and leaves gpsExpireSet
        // unchanged.
        gpsExpire = scanSpanGPS > 1000 * 10 ? scanSpanGPS << 1 : 20000L;
    }

    /**
     * 判定 {@link #gpsExpire} 是否被设置过。当调用 {@link #setGpsExpire(long)} 方法时，该值就为true;
     *
     * @return true表示被设置过。
     */
    protected final boolean isGpsExpireSet() {
        return gpsExpireSet;
    }

    /**
     * 定位模式。
     */
    public class LocationMode {

        /** GPS在前,NETWORK在后。 */
        public static final int GPS_FIRST = 0x00000011;

        /** 只从网络定位。 */
        public static final int NETWORK_ONLY = 0x00000010;

        /** 只从GPS定位。 */
        public static final int GPS_ONLY = 0x00000001;

        /**
         * GPS在后，NETWORK在前，延后使用GPS定位的模式。
         */
        public static final int GPS_FIRST_DELAY = 0x00000111;

    }


    /**
     * The output labels carry m and b prefixes that differ from the field names, so search logs by
     * those labels.
     */
    @Override
    public final String toString() {
        return "LocationClientOption{" +
                "mPriority=" + priority +
                ", mScanSpanNetWork=" + scanSpanNetWork +
                ", mScanSpanGPS=" + scanSpanGPS +
                ", mResultType=" + resultType +
                ", mGpsExpire=" + gpsExpire +
                ", mHostType=" + hostType +
                ", coorType='" + gpsCoorType + '\'' +
                ", bGpsExpireSet=" + gpsExpireSet +
                '}';
    }
}
