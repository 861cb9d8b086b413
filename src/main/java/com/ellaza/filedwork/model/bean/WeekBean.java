/*
 * Stores two times of day, an on time and an off time, each split into an hour and a minute
 * integer; toString prints all four values.
 */
package com.ellaza.filedwork.model.bean;

public class WeekBean {
    /**
     * No range checks are made, so values are kept exactly as set; fields that are never set stay
     * 0, which reads as 00:00.
     */
    private int weekonhour;
    private int weekonminute;
    private int weekoffhour;
    private int weekoffminute;

    public int getWeekonhour() {
        return weekonhour;
    }

    public void setWeekonhour(int weekonhour) {
        this.weekonhour = weekonhour;
    }

    public int getWeekonminute() {
        return weekonminute;
    }

    public void setWeekonminute(int weekonminute) {
        this.weekonminute = weekonminute;
    }

    public int getWeekoffhour() {
        return weekoffhour;
    }

    public void setWeekoffhour(int weekoffhour) {
        this.weekoffhour = weekoffhour;
    }

    public int getWeekoffminute() {
        return weekoffminute;
    }

    public void setWeekoffminute(int weekoffminute) {
        this.weekoffminute = weekoffminute;
    }

    @Override
    public String toString() {
        return "WeekBean [weekonhour=" + weekonhour + ", weekonminute=" + weekonminute + ", weekoffhour=" + weekoffhour + ", weekoffminute=" + weekoffminute + "]";
    }

}
