/*
 * Groups consecutive location points into a track fragment and derives summary figures from them:
 * total distance and duration, mean precision, an average behaviour mode, an average location mode
 * and a plausibility grade. Each figure is cached lazily in a field that uses -1 or unknown to
 * mean not computed, and addPoint, denoise, mergeFragment and relinkTo call needRecalculate to
 * clear them. The sums use the per-point distance and duration stored by
 * LocationPoint.setPrevPoint, so the first point only anchors the fragment. getRarefied reduces
 * the points to a smaller representative list: a centre for a stop or a simplified polyline for a
 * move.
 */
package com.mirotra.tools.track.optimizer;

import com.mirotra.util.math.EarthGeometryMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackFragment {
    private BehaviorMode behaviorMode = BehaviorMode.unknown;
    private LocationMode locationMode = LocationMode.unknown;
    private RationalityLevel rationalityLevel = RationalityLevel.unknown;
    /**
     * Points kept in time order. In TrackOptimizer.pointPartition, index 0 of each later fragment
     * is the last point of the fragment before it, so that point's own distance and duration are
     * left out of this fragment's sums.
     */
    private List<LocationPoint> points = new ArrayList<>();
    private long totalDistance = -1, totalDuration = -1;
    private int avgPrecision = -1;

    protected void addPoint(LocationPoint point) {
        points.add(point);
        needRecalculate();
    }

    protected void addPoint(int index, LocationPoint point) {
        points.add(index, point);
        needRecalculate();
    }

    protected void addPoints(List<LocationPoint> data) {
        points.addAll(data);
        needRecalculate();
    }

    /**
     * 采样点间的总距离
     */

    public double getTotalDistance() {
        // Starts at index 1 because each point's distance measures the leg ending at it. The sum
        // is rounded to whole metres and cached until needRecalculate runs.
        if (totalDistance < 0) {
            double sum = 0;
            for (int i = 1; i < points.size(); i++) {
                sum += points.get(i).getDistance();
            }
            totalDistance = Math.round(sum);
        }
        return totalDistance;
    }

    /**
     * 采样点间的总时间跨度
     */

    public long getTotalDuration() {
        // With fewer than two points the loop does not run and the cached total is 0.
        if (totalDuration < 0) {
            totalDuration = 0;
            for (int i = 1; i < points.size(); i++) {
                totalDuration += points.get(i).getDuration();
            }
        }
        return totalDuration;
    }

    /**
     * 采样点的平均采样精度
     */
    public int getPrecision() {
        if (avgPrecision < 0) {
            avgPrecision = 0;
            for (int i = 1; i < points.size(); i++) {
                avgPrecision += points.get(i).getPrecision();
            }
            // Averages points 1..n-1; a fragment with one point keeps 0.
            if (points.size() > 1) {
                avgPrecision /= (points.size() - 1);
            }
        }
        return avgPrecision;
    }

    /**
     * 重置重要缓存
     */
    public void needRecalculate() {
        totalDistance = -1;
        totalDuration = -1;
        avgPrecision = -1;
        // The modes and grade are cleared too, because getAvgBehaviorMode, getAvgLocationMode and
        // getRationalityLevel only compute while their field is unknown.
        behaviorMode = BehaviorMode.unknown;
        locationMode = LocationMode.unknown;
        rationalityLevel = RationalityLevel.unknown;
    }

    /**
     * 去噪
     */
    public void denoise() {
        // Skipped for stopped fragments. Otherwise point i is dropped when the next point is under
        // 30 s later, was located by bs, and its angle differs from point i's by more than 30 and
        // under 80, or by more than 100. The next point is then moved onto point i-1 and relinked
        // to it, so its leg spans the gap. i is not advanced after a removal, so the new neighbour
        // is tested as well, and the first and last points are never removed.
        if (getAvgBehaviorMode() != BehaviorMode.stop) {
            for (int i = 1; i < points.size() - 1; ) {
                if (points.get(i + 1).getTimelong() - points.get(i).getTimelong() < 30 * 1000
                        && (Math.abs(points.get(i).getAngle() - points.get(i + 1).getAngle()) > 30
                        && Math.abs(points.get(i).getAngle() - points.get(i + 1).getAngle()) < 80
                        || Math.abs(points.get(i).getAngle() - points.get(i + 1).getAngle()) > 100)
                        && points.get(i + 1).getLocationMode() == LocationMode.bs) {
                    // The coordinates are copied before the previous point is linked, because
                    // setPrevPoint reads this point's current position.
                    points.get(i + 1).setLatitude(points.get(i - 1).getLatitude());
                    points.get(i + 1).setLongitude(points.get(i - 1).getLongitude());
                    points.get(i + 1).setPrevPoint(points.get(i - 1));
                    points.remove(i);
                    // The moved point's distance and duration changed, so the cached sums and
                    // modes are stale.
                    needRecalculate();
                    continue;
                }
                i++;
            }
        }
    }

    private float getSpeed() {
        // Multiplies total metres by 3600 and divides by total milliseconds, the same km/h scale
        // as LocationPoint. For example, 720 m in 120000 ms gives 21.6, a move. A zero duration
        // gives an infinite or NaN speed, which is classed as exception.
        return ((float) getTotalDistance()) * 3600 / getTotalDuration();
    }

    public BehaviorMode getAvgBehaviorMode() {
        if (behaviorMode == BehaviorMode.unknown) {
            behaviorMode = BehaviorMode.getMode(getSpeed());
        }
        // A fragment whose mean speed says stop is still treated as move when its first and last
        // points are more than 200 m apart. This test runs on every call, even when the mode is
        // already cached.
        if (behaviorMode.index() == BehaviorMode.stop.index()
                && getLinearDistance() > 200) {
            behaviorMode = BehaviorMode.move;
        }
        return behaviorMode;
    }

    /**
     * 定位模式
     */

    public LocationMode getAvgLocationMode() {
        // Derived from the mean precision; for example, a mean of 35 gives gps and a mean of 300
        // gives bs.
        if (locationMode == LocationMode.unknown) {
            locationMode = LocationMode.getMode(getPrecision());
        }
        return locationMode;
    }


    /**
     * 轨迹片断上的点
     */
    public List<LocationPoint> getPoints() {
        return points;
    }


    /**
     * 两片断合并
     *
     * @param frag 片区
     */
    public void mergeFragment(TrackFragment frag) {
        List<LocationPoint> pts = frag.getPoints();
        // Joins only when the two fragments share an end point by identity, and both must be
        // non-empty. If frag ends where this fragment begins, frag's points go in front with the
        // shared point kept once; if this fragment ends where frag begins, frag's points are
        // appended after dropping its copy. Otherwise nothing is added, but the caches are still
        // cleared, this fragment is denoised and frag is emptied.
        if (points.get(0) == pts.get(pts.size() - 1)) {
            points.remove(0);
            points.addAll(0, pts);
        } else if (points.get(points.size() - 1) == pts.get(0)) {
            pts.remove(0);
            points.addAll(pts);
        }
        needRecalculate();
        denoise();
        frag.getPoints().clear();
    }

    /**
     * Swaps this fragment's first point for frag's last point, so the fragment again starts where
     * frag ends. The old second point is relinked before the insert because index 0 refers to it
     * only at that moment. This needs at least two points here and one in frag.
     */
    public void relinkTo(TrackFragment frag) {
        List<LocationPoint> pts = frag.getPoints();
        LocationPoint pt = pts.get(pts.size() - 1);
        points.remove(0);
        points.get(0).setPrevPoint(pt);
        points.add(0, pt);
        needRecalculate();
    }


    /**
     * 首尾点之间的距离
     */

    public double getLinearDistance() {
        // Straight-line span from the first to the last point; an empty fragment throws.
        LocationPoint start = points.get(0), end = points.get(points.size() - 1);
        return EarthGeometryMath.sphereDistance(
                start.getLongitude(), start.getLatitude(),
                end.getLongitude(), end.getLatitude());
    }

    /**
     * 轨迹合理性
     */
    public RationalityLevel getRationalityLevel() {
        // Graded once per cache period from the average mode. A move that lasts under 120 s and
        // whose path is over five times its straight-line span is low; otherwise a move spanning
        // under 150 m is middle and the rest are high. For example, 900 m in 100 s with ends 150 m
        // apart gives a ratio of 6, so low. A stop under 120 s is middle and a longer one is high,
        // while every other mode is low.
        if (rationalityLevel == RationalityLevel.unknown) {
            switch (getAvgBehaviorMode()) {
                case move:
                    if (getTotalDuration() < (3 * 40 * 1000)
                            && (getTotalDistance() / getLinearDistance()) > 5) {
                        rationalityLevel = RationalityLevel.low;
                        break;
                    }
                    if (getLinearDistance() < 150) {
                        rationalityLevel = RationalityLevel.middle;
                        break;
                    }
                    rationalityLevel = RationalityLevel.high;
                    break;
                case stop:
                    if (getTotalDuration() < (3 * 40 * 1000)) {
                        rationalityLevel = RationalityLevel.middle;
                        break;
                    }
                    rationalityLevel = RationalityLevel.high;
                    break;
                default:
                    rationalityLevel = RationalityLevel.low;
                    break;
            }
        }
        return rationalityLevel;
    }

    /**
     * Weighted mean position in which each point's weight is the largest precision minus its own,
     * normalised to sum to 1. With precisions 10, 20 and 30 the weights are 20/30, 10/30 and 0.
     * When all precisions are equal the total is 0, so a plain mean is used instead.
     */
    private double[] getCenter() {
        int count = points.size();
        double maxPrecision = 0,
                totalPrecision = 0;
        for (LocationPoint o : points) {
            double precision = o.getPrecision();
            if (precision > maxPrecision) {
                maxPrecision = precision;
            }
            totalPrecision += precision;
        }
        totalPrecision = count * maxPrecision - totalPrecision;
        double[] ll = new double[]{0, 0};
        if (totalPrecision > 0) {
            for (LocationPoint o : points) {
                double v = (maxPrecision - o.getPrecision()) / totalPrecision;
                ll[0] += o.getLongitude() * v;
                ll[1] += o.getLatitude() * v;
            }
        } else {
            double v = 1d / count;
            for (LocationPoint o : points) {
                ll[0] += o.getLongitude() * v;
                ll[1] += o.getLatitude() * v;
            }
        }
        return ll;
    }

    /**
     * Returns the point indices kept by polyline simplification: both ends plus every index that
     * compress picks, sorted ascending. The tolerance is 20, or 200 when the fragment's mean
     * precision classes as bs.
     */
    private List<Integer> rarefy() {
        long threshold = 20;
        if (getAvgLocationMode() == LocationMode.bs) {
            threshold = 200;
        }
        int last = points.size() - 1;
        List<Integer> result = new ArrayList<>();
        result.add(0);
        result.add(last);
        result.addAll(compress(0, last, threshold));
        Collections.sort(result);
        return result;
    }

    /**
     * Recursive split in the manner of Douglas–Peucker. It finds the point between i and j that
     * lies farthest from the line i–j; when that distance exceeds the threshold, it keeps the
     * point and recurses on both halves. It returns interior indices only, unsorted, and on a tie
     * it keeps the earliest point because only a strictly larger distance replaces max.
     */
    private List<Integer> compress(
            int i, int j, long threshold) {
        List<Integer> result = new ArrayList<>();
        double tempDist,
                max = 0;
        int tempP = 0;
        LocationPoint
                pointi, pointj, pointk;
        pointi = points.get(i);
        pointj = points.get(j);

        for (int k = i + 1; k < j; k++) {
            pointk = points.get(k);
            tempDist = EarthGeometryMath.pointToLineDistance(
                    pointi.getLongitude(), pointi.getLatitude(),
                    pointj.getLongitude(), pointj.getLatitude(),
                    pointk.getLongitude(), pointk.getLatitude());
            if (max < tempDist) {
                max = tempDist;
                tempP = k;
            }
        }
        if (max > threshold) {
            result.add(tempP);
            result.addAll(compress(i, tempP, threshold));
            result.addAll(compress(tempP, j, threshold));
        }
        return result;
    }

    /**
     * 轨迹片段的精践点合成
     */
    public List<LocationPoint> getRarefied() {
        List<LocationPoint> result = new ArrayList<>();
        switch (getAvgBehaviorMode()) {
            case stop:
                // A stop becomes three points: points[1], a synthetic centre and the last point.
                // Index 0 is skipped, so at least two points are needed.
                LocationPoint ps = points.get(1),
                        pe = points.get(points.size() - 1),
                        pc = new LocationPoint();
                for (int i = 1; i < points.size(); i++) {
                    LocationPoint p = points.get(i);
                    // Running mean: after step i the centre is the average of points 1..i. The 999
                    // placeholders of pc are multiplied by zero on the first step, so they do not
                    // leak in.
                    pc.setLongitude(pc.getLongitude() * (i - 1) / i + p.getLongitude() / i);
                    pc.setLatitude(pc.getLatitude() * (i - 1) / i + p.getLatitude() / i);
                    double range=EarthGeometryMath.sphereDistance(
                            p.getLongitude(), p.getLatitude(), pc.getLongitude(), pc.getLatitude());
                    // range only changes when the new point is at least as far from the current
                    // centre as the stored range, and then moves toward that distance by a 1/i
                    // share. For example, a stored 10 with i=3 and a distance of 40 gives 20.
                    if(range >= pc.getRange()){
                        pc.setRange(pc.getRange() * (i - 1) / i + range / i);
                    }
                }
                // Position and time must be set before setPrevPoint, which then derives the
                // centre's distance, speed and mode from ps.
                pc.setPrecision(getPrecision());
                pc.setPID(ps.getPID());
                pc.setTimelong(pe.getTimelong());
                pc.setPrevPoint(ps);
                result.add(ps);
                result.add(pc);
                result.add(pe);
                break;
            case move:
                // Each kept point is relinked to the previous kept one, so its distance, duration
                // and speed span the points in between. These are the fragment's own point
                // objects, changed in place.
                List<Integer> stack = rarefy();
                result.add(points.get(0));
                for (int i = 1; i < stack.size(); i++) {
                    LocationPoint pt = points.get(stack.get(i));
                    pt.setPrevPoint(points.get(stack.get(i - 1)));
                    result.add(pt);
                }
                break;
            default:
                // Exception and unknown fragments keep only their first point.
                result.add(points.get(0));
                break;
        }
        return result;
    }
}
