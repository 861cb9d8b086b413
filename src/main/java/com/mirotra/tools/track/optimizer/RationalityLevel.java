/*
 * Grades how plausible a track fragment is, where unknown marks a grade that TrackFragment has not
 * computed yet.
 */
package com.mirotra.tools.track.optimizer;

public enum RationalityLevel {
    unknown, low, middle, high
}
