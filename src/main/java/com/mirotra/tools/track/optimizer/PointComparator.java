/*
 * Orders points by ascending timestamp, with equal times comparing as 0; TrackOptimizer sorts the
 * raw input with it before any other step.
 */
package com.mirotra.tools.track.optimizer;

import java.util.Comparator;

class PointComparator implements Comparator<LocationPoint> {
    @Override
    public int compare(LocationPoint o1, LocationPoint o2) {
        return o1.getTimelong() > o2.getTimelong() ? 1 : o1.getTimelong() < o2.getTimelong() ? -1 : 0;
    }
}
