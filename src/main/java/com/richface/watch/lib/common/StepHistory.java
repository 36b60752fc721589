package com.richface.watch.lib.common;

/**
 * The steps counted on one day; date is the start of that day in milliseconds.
 */
public class StepHistory {
    private final long date;
    private final int steps;

    public StepHistory(long date, int steps) {
        this.date = date;
        this.steps = steps;
    }

    public long getDate() {
        return date;
    }

    public int getSteps() {
        return steps;
    }
}
