package com.mirotra.tools.track.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs under Robolectric because TrackOptimizer logs through android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class TrackOptimizerTest {
    private static final double LON = 116.40, LAT = 39.90;

    /** A point {@code north} and {@code east} metres from (LON, LAT), at {@code seconds}. */
    private static LocationPoint point(double north, double east, long seconds, int precision) {
        LocationPoint p = new LocationPoint();
        p.setLatitude(LAT + north / 111195.0);
        p.setLongitude(LON + east / (111195.0 * Math.cos(Math.toRadians(LAT))));
        p.setTimelong(seconds * 1000);
        p.setPrecision(precision);
        return p;
    }

    @Test
    public void denoiseDropsJumpAndSimplifiesStopAndRun() {
        List<LocationPoint> track = new ArrayList<>();
        // a stop of 150 s with a few metres of jitter
        for (int i = 0; i <= 5; i++) {
            track.add(point(i % 2 * 3, i % 3 * 2, i * 30, 20));
        }
        LocationPoint north1 = point(300, 0, 180, 20);
        LocationPoint north2 = point(600, 5, 210, 20);
        LocationPoint jump = point(600, 5000, 240, 20);
        LocationPoint corner = point(900, 0, 270, 20);
        LocationPoint east1 = point(900, 300, 300, 20);
        LocationPoint east2 = point(900, 600, 330, 20);
        LocationPoint end = point(900, 900, 360, 20);
        track.addAll(Arrays.asList(north1, north2, jump, corner, east1, east2, end));

        List<TrackFragment> fragments = TrackOptimizer.denoise(track);

        assertEquals(2, fragments.size());
        TrackFragment stop = fragments.get(0);
        assertEquals(BehaviorMode.stop, stop.getAvgBehaviorMode());
        assertEquals(3, stop.getPoints().size());
        LocationPoint centre = stop.getPoints().get(1);
        assertEquals(0, centre.getLatitude() - LAT, 10 / 111195.0);
        assertEquals(0, centre.getLongitude() - LON, 10 / 85000.0);

        // the run north then east keeps its ends and the corner only; the jump is gone
        TrackFragment run = fragments.get(1);
        assertEquals(BehaviorMode.move, run.getAvgBehaviorMode());
        assertEquals(3, run.getPoints().size());
        assertSame(corner, run.getPoints().get(1));
        assertSame(end, run.getPoints().get(2));
        assertFalse(stop.getPoints().contains(jump) || run.getPoints().contains(jump));
    }

    @Test
    public void aCellTowerJumpIsRebasedOntoThePointBeforeWithNoDistance() {
        LocationPoint start = point(0, 0, 0, 20);
        LocationPoint north = point(300, 0, 30, 20);
        // a cell-tower fix 15 s later, 1 km to the south-east
        LocationPoint jump = point(0, 1000, 45, 1000);
        LocationPoint next = point(600, 0, 90, 20);
        north.setPrevPoint(start);
        jump.setPrevPoint(north);
        next.setPrevPoint(jump);
        TrackFragment fragment = new TrackFragment();
        fragment.addPoints(Arrays.asList(start, north, jump, next));

        fragment.denoise();

        assertEquals(Arrays.asList(start, jump, next), fragment.getPoints());
        assertEquals(start.getLatitude(), jump.getLatitude(), 0);
        assertEquals(0, jump.getDistance(), 0);
    }

    @Test
    public void denoiseKeepsTrackOfExactlyThreePoints() {
        List<LocationPoint> track = new ArrayList<>(Arrays.asList(
                point(0, 0, 0, 20), point(300, 0, 30, 20), point(600, 0, 60, 20)));

        List<TrackFragment> fragments = TrackOptimizer.denoise(track);

        assertEquals(1, fragments.size());
        assertFalse("three points make one non-empty fragment", fragments.get(0).getPoints().isEmpty());
    }

    @Test
    public void precisionIsRebuiltAfterMerge() {
        LocationPoint p0 = point(0, 0, 0, 10);
        LocationPoint p1 = point(300, 0, 30, 10);
        LocationPoint p2 = point(600, 0, 60, 10);
        LocationPoint p3 = point(900, 0, 90, 100);
        LocationPoint p4 = point(1200, 0, 120, 100);
        p1.setPrevPoint(p0);
        p2.setPrevPoint(p1);
        p3.setPrevPoint(p2);
        p4.setPrevPoint(p3);
        TrackFragment first = new TrackFragment();
        first.addPoints(Arrays.asList(p0, p1, p2));
        TrackFragment second = new TrackFragment();
        second.addPoints(Arrays.asList(p2, p3, p4));
        assertEquals(10, first.getPrecision());

        first.mergeFragment(second);

        assertEquals(5, first.getPoints().size());
        assertEquals((10 + 10 + 100 + 100) / 4, first.getPrecision());
    }

    @Test
    public void speedBetweenOneAndAHalfAndTwoKmPerHourIsMove() {
        LocationPoint start = point(0, 0, 0, 20);
        LocationPoint next = point(100.4, 0, 200, 20);

        next.setPrevPoint(start);

        assertEquals(1.8f, next.getSpeed(), 0.01f);
        assertEquals(BehaviorMode.move, next.getBehaviorMode());
    }
}
