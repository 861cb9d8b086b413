/*
 * Classifies a speed into a movement mode, with each constant holding an index and a speed band.
 * The speed is on the km/h scale that LocationPoint computes from metres and milliseconds.
 */
package com.mirotra.tools.track.optimizer;

/** 用户行为模式 */
public enum BehaviorMode {
    unknown(0, 0, 0),
    stop(1, 0, 1.5f),
    move(2, 1.5f, 330),
    exception(4, 350, 0);


    private int index;
    private float minSpeed, maxSpeed;

    BehaviorMode(int index, float minSpeed, float maxSpeed) {
        this.index = index;
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
    }

    public int index() {
        return index;
    }

    public float minSpeed() {
        return minSpeed;
    }

    public float maxSpeed() {
        return maxSpeed;
    }

    /**
     * Only the upper bounds of stop and move are tested. So 1.0 gives stop, 1.5 gives move, and
     * 330 or more, or NaN, gives exception; unknown is never returned.
     */
    public static BehaviorMode getMode(float speed) {
        return speed < stop.maxSpeed() ? stop : speed < move.maxSpeed() ? move : exception;
    }
}
