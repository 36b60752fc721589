/*
 * Checks how the setting enums convert between stored values and spinner positions, including the
 * fallback position for a value that no entry has.
 */
package com.ixmelia.richface.rolling;

import static org.junit.Assert.assertEquals;

import com.richface.watch.common.weather.service.model.WeatherRefreshType;
import com.richface.watch.lib.common.BgImageType;
import com.richface.watch.lib.common.ScreenTimeType;

import org.junit.Test;

/**
 * Stored values to spinner positions and back, with the default position for a value the
 * spinner does not have.
 */
public class SettingTypesTest {

    @Test
    public void storedValuesMapToSpinnerPositionsAndBack() {
        assertEquals(4, BgImageType.getBgImageType(BgImageType.values()[4].getBgImage()));
        // 42 matches no background image, so position 0 is returned.
        assertEquals(0, BgImageType.getBgImageType(42));

        assertEquals(5000, ScreenTimeType.S_5.getScreenTime());
        assertEquals(3, ScreenTimeType.getTypePositionByTime(ScreenTimeType.values()[3].getScreenTime()));
        assertEquals(ScreenTimeType.S_5.ordinal(), ScreenTimeType.getTypePositionByTime(1234));

        // H_4 refreshes every 4 × 60 × 60 × 1000 = 14,400,000 ms, and its position is the fallback
        // for unknown times, as S_5's is for screen times.
        assertEquals(4 * 60 * 60 * 1000, WeatherRefreshType.H_4.getRefreshTime());
        assertEquals(1, WeatherRefreshType.getTypePositionByTime(WeatherRefreshType.values()[1].getRefreshTime()));
        assertEquals(WeatherRefreshType.H_4.ordinal(), WeatherRefreshType.getTypePositionByTime(1234));
    }
}
