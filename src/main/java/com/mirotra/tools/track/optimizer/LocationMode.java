/*
 * Classifies a location precision value into a positioning mode, gps for small values and bs for
 * larger ones, with each constant holding an index and a precision band.
 */
package com.mirotra.tools.track.optimizer;

/** 定位模式 */
public enum LocationMode {
    unknown(0, 4000, 0),
    gps(10, 0, 50),
    bs(20, 50, 4000),
    exception(30, 4000, 99999);

    private int index;
    private int minPrecision, maxPrecision;

    LocationMode(int index, int minPrecision, int maxPrecision) {
        this.index = index;
        this.minPrecision = minPrecision;
        this.maxPrecision = maxPrecision;
    }

    public int index() {
        return index;
    }

    public int minPrecision() {
        return minPrecision;
    }

    public int maxPrecision() {
        return maxPrecision;
    }

    /**
     * Only upper bounds are tested. So 30 gives gps, 50 gives bs, and 4000 or more gives
     * exception; negative values such as the -1 default give gps, and unknown is never returned.
     */
    public static LocationMode getMode(int precision) {
        return precision < gps.maxPrecision() ? gps : precision < bs.maxPrecision() ? bs : exception;
    }
}
