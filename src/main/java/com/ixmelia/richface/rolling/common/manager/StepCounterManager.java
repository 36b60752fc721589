package com.ixmelia.richface.rolling.common.manager;

/**
 * Would feed a CountStepListener from the watch's own step counter; the face keeps a field of
 * this type but never sets it.
 */
public class StepCounterManager {
}
