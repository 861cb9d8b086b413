/*
 * Turns a raw list of location fixes into cleaned, simplified track fragments through fixed
 * stages. sortOut sorts by time, drops fixes with an out-of-range position or precision, averages
 * fixes under a second apart and links each survivor to its predecessor.
 * removeAbnormalBehaviorMode then drops fixes whose speed classes as exception, and pointPartition
 * cuts the list into fragments where the mode changes. behaviorModeRationalityAnalysis removes
 * low-grade fragments and merges the rest, and rarefy simplifies each fragment. Each stage relies
 * on the setPrevPoint links made before it, and the input list is changed in place.
 */
package com.mirotra.tools.track.optimizer;

import com.activeandroid.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackOptimizer {
    private static PointComparator comparator = new PointComparator();

    /**
     * Returns null when fewer than three fixes survive cleaning; otherwise it returns the rarefied
     * fragments.
     */
    public static List<TrackFragment> denoise(List<LocationPoint> datas) {
        sortOut(datas);
        List<TrackFragment> frag, fragS = null;
        if (datas.size() >= 3) {
            removeAbnormalBehaviorMode(datas);
        }
        if (datas.size() >= 3) {
            frag = pointPartition(datas);
            behaviorModeRationalityAnalysis(frag);
            fragS = rarefy(frag);
        }
        return fragS;
    }


    /**
     * 预处理点集
     */
    private static void sortOut(List<LocationPoint> datas) {
        LocationPoint curr, last;
        int tempi = 1;
        Collections.sort(datas, comparator);
        // i only advances when a fix is kept, because a removal shifts the next fix into slot i.
        // tempi counts how many fixes have been folded into the kept fix at i-1.
        for (int i = 0; i < datas.size(); ) {
            curr = datas.get(i);
            // Keeps longitudes 73–136 and latitudes 3–54, which also drops the 999 unset sentinel.
            if (curr.getLongitude() < 73 || curr.getLongitude() > 136
                    || curr.getLatitude() < 3 || curr.getLatitude() > 54) {
                datas.remove(curr);
            } else {
                // Precision must be from 1 to 4999, so the -1 default is dropped.
                if (curr.getPrecision() > 0 && curr.getPrecision() < 5000) {
                    if (i == 0) {
                        i++;
                    } else {
                        last = datas.get(i - 1);
                        // A fix within 999 ms of the previous kept fix is folded into it as a
                        // running mean of position, precision and time. For a third fix tempi is
                        // 3, so the kept value becomes 2/3 of itself plus 1/3 of the new one, with
                        // integer precision truncating each term.
                        if (curr.getTimelong() - last.getTimelong() <= 999) {
                            tempi++;
                            last.setLongitude(
                                    last.getLongitude() * (tempi - 1) / tempi + curr.getLongitude() / tempi);
                            last.setLatitude(
                                    last.getLatitude() * (tempi - 1) / tempi + curr.getLatitude() / tempi);
                            last.setPrecision(
                                    last.getPrecision() * (tempi - 1) / tempi + curr.getPrecision() / tempi);
                            last.setTimelong(
                                    last.getTimelong() * (tempi - 1) / tempi + curr.getTimelong() / tempi);
                            datas.remove(curr);
                        } else {
                            // The first fix more than 999 ms after the previous kept one is linked
                            // to it, which derives its speed and mode, and the averaging count is
                            // reset.
                            curr.setPrevPoint(last);
                            i++;
                            tempi = 1;
                        }
                    }
                } else {
                    datas.remove(curr);
                }
            }
        }
    }

    /**
     * Starts at 1 because the first fix has no predecessor. When a fix is removed, the fix that
     * slides into slot i is relinked to i-1, so its speed spans the gap and it is tested on the
     * next pass of the same index.
     */
    private static void removeAbnormalBehaviorMode(List<LocationPoint> datas) {
        LocationPoint curr;
        for (int i = 1; i < datas.size(); ) {
            curr = datas.get(i);
            if (curr.getBehaviorMode() == BehaviorMode.exception) {
                curr.setPrevPoint(null);
                datas.remove(curr);
                if (i < datas.size()) {
                    datas.get(i).setPrevPoint(datas.get(i - 1));
                }
            } else {
                i++;
            }
        }
    }


    /**
     * 轨迹预处理
     */
    private static List<TrackFragment> pointPartition(List<LocationPoint> datas) {
        // Starts with the first two fixes and appends each later one. A new fragment begins when a
        // fix's mode differs from the current fragment's average mode and that fragment already
        // has at least four points. The fix before the break goes into both fragments, giving the
        // shared end points that mergeFragment and relinkTo rely on, and each fragment is denoised
        // as it closes.
        TrackFragment frag;
        List<TrackFragment> fragments = new ArrayList<>();
        frag = new TrackFragment();
        fragments.add(frag);
        if (datas.size() >= 3) {
            frag.addPoint(datas.get(0));
            frag.addPoint(datas.get(1));
            int count = datas.size();
            LocationPoint curr;
            for (int i = 2; i < count; i++) {
                curr = datas.get(i);
                if (frag.getAvgBehaviorMode() != curr.getBehaviorMode()
                        && frag.getPoints().size() >= 4) {
                    frag.denoise();
                    frag = new TrackFragment();
                    fragments.add(frag);
                    frag.addPoint(datas.get(i - 1));
                    frag.addPoint(curr);
                } else {
                    frag.addPoint(curr);
                }
            }
            frag.denoise();
        } else {
            Log.d("");
        }
        return fragments;
    }


    /**
     * 合并轨迹片段
     */
    private static void behaviorModeRationalityAnalysis(List<TrackFragment> fragments) {
        // Repeats two passes until a round makes no merge involving a middle grade. The first pass
        // removes low-grade fragments and, when both neighbours remain, relinks the following
        // fragment to the preceding one. The second merges a fragment into its predecessor when it
        // is middle, when it is high after a middle one, or when both share an average mode; a
        // merge of the last kind alone does not force another round.
        if (fragments.size() >= 2) {
            boolean needMore;
            do {
                TrackFragment last;
                needMore = false;
                for (int i = 0; i < fragments.size(); ) {
                    TrackFragment curr = fragments.get(i);
                    if (curr.getRationalityLevel() == RationalityLevel.low) {
                        fragments.remove(curr);
                        if (i > 0 && i < fragments.size()) {
                            last = fragments.get(i - 1);
                            fragments.get(i).relinkTo(last);
                        }
                    } else {
                        i++;
                    }
                }
                for (int i = 1; i < fragments.size(); ) {
                    TrackFragment curr = fragments.get(i);
                    last = fragments.get(i - 1);
                    if (curr.getRationalityLevel() == RationalityLevel.high
                            && last.getRationalityLevel() == RationalityLevel.middle) {
                        // mergeFragment empties curr, which is then taken out; i stays put, so the
                        // grown fragment is compared with the next one.
                        last.mergeFragment(curr);
                        fragments.remove(curr);
                        needMore = true;
                    } else if (curr.getRationalityLevel() == RationalityLevel.middle) {
                        last.mergeFragment(curr);
                        fragments.remove(curr);
                        needMore = true;
                    } else if (curr.getAvgBehaviorMode() == last.getAvgBehaviorMode()) {
                        last.mergeFragment(curr);
                        fragments.remove(curr);
                    } else {
                        i++;
                    }
                }
            } while (needMore);
        }
    }


    /**
     * 轨迹精践合成
     */
    private static List<TrackFragment> rarefy(List<TrackFragment> datas) {
        // Builds one new fragment per input fragment from getRarefied and denoises it. A fragment
        // with fewer than three points becomes an empty placeholder, so that result.get(i - 1)
        // matches the previous input fragment. When a non-stop fragment follows a stop, its first
        // point is moved onto the stop's centre, index 1 of the rarefied stop list.
        TrackFragment fra;
        List<TrackFragment> result = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            fra = new TrackFragment();
            if (datas.get(i).getPoints().size() < 3) {
                result.add(fra);
            } else {
                fra.addPoints(datas.get(i).getRarefied());
                fra.denoise();
                if (i > 0) {
                    TrackFragment lastFragment = result.get(i - 1);
                    if (fra.getAvgBehaviorMode() == BehaviorMode.stop) {
                        Log.d("");
                    } else if (result.get(i - 1).getAvgBehaviorMode() == BehaviorMode.stop) {
                        LocationPoint lp = lastFragment.getPoints().get(1);
                        fra.getPoints().get(0).setLongitude(lp.getLongitude());
                        fra.getPoints().get(0).setLatitude(lp.getLatitude());
                    }
                }
                result.add(fra);
            }
        }
        return result;
    }
}
