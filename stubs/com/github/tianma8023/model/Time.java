// Replacement for SunriseSunsetView's Time model (JitPack, not served): an hour-and-minute value.
package com.github.tianma8023.model;

public class Time {
    private final int hour;
    private final int minute;

    public Time(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
