/*
 * Shows the month, date and weekday just as its parent draws them; the only change is the fixed
 * last value passed to the parent constructor.
 */
package com.ixmelia.richface.rolling.component;

import android.graphics.Typeface;

import com.ixmelia.richface.rolling.common.ConfigData;

/**
 * The date in smaller text.
 */
public class SmallMonthDateAndWeekDayDigitalComponent extends MonthDateAndWeekDayDigitalComponent {

    public SmallMonthDateAndWeekDayDigitalComponent(ConfigData configData, Typeface baseTypeFace, Typeface boldTypeFace, boolean isInAmbientMode) {
        super(configData, baseTypeFace, boldTypeFace, isInAmbientMode, 11);
    }
}
