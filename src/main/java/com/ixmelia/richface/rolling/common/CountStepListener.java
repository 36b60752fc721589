package com.ixmelia.richface.rolling.common;

/**
 * Told the step count a step counter read.
 */
public interface CountStepListener {
    void storeStepCounts(float stepCounts);
}
