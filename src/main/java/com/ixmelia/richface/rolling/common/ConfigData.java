/*
 * Holds one watch face's settings and display data as plain fields with getters and setters.
 * Loading and saving happen outside this class. The setters store values exactly as given, with no
 * checks, copies or notifications. The field initializers are what a fresh instance reports before
 * any setter runs. Fields without an initializer start at the Java defaults of false, 0 or null.
 */
package com.ixmelia.richface.rolling.common;

import com.ixmelia.richface.rolling.common.util.WatchOption;
import com.richface.watch.common.weather.service.model.CurrentWeatherData;
import com.richface.watch.common.weather.service.model.WeatherRefreshType;
import com.richface.watch.lib.common.Constants;
import com.richface.watch.lib.common.StepHistory;

import java.util.List;

/**
 * The watch face's settings and the data it shows, kept in preferences across restarts. The
 * defaults are those the face writes for missing config keys.
 */
public class ConfigData {
    /**
     * Milliseconds between weather requests.
     */
    public int weatherUpdateTime = WeatherRefreshType.H_4.getRefreshTime();

    private WatchOption viewOption = WatchOption.CLOCK;
    private boolean digital = true;
    /**
     * Placeholder choices are stored as digit strings. Slots 1 to 4 start at "0" to "3", so each
     * starts with a different value, while slot 7 starts at "2", the same as slot 3.
     */
    private String placeHolderType1 = "0";
    private String placeHolderType2 = "1";
    private String placeHolderType3 = "2";
    private String placeHolderType4 = "3";
    private String placeHolderType7 = "2";
    /**
     * DrawableAnalogComponent.getHand parses this with Integer.parseInt and uses the number as the
     * bitmap key, so it must hold a decimal integer. "0" selects the bitmaps stored under key 0.
     */
    private String watchHands = "0";
    /**
     * Null until weather data is set, so readers must handle null.
     */
    private CurrentWeatherData currentWeatherData;
    /**
     * Null, not an empty list, until a setter runs.
     */
    private List<StepHistory> stepHistories;
    /**
     * The three colours start from the shared Constants defaults rather than the int default of 0.
     */
    private int backgroundColor = Constants.DEFAULT_BG_INTERACTIVE_COLOR_VALUE;
    private int backgroundAmbientColor = Constants.DEFAULT_BG_AMBIENT_COLOR_VALUE;
    private int textColor = Constants.DEFAULT_TEXT_COLOR_VALUE;
    /**
     * Starts at 0, which cannot be told apart from a real reading of 0 until a setter runs.
     */
    private int batteryLevel;
    /**
     * Starts at 5000, unlike the other plain ints without an initializer, which start at 0.
     */
    private int screenTime = 5000;
    private int bgImage;
    private int dateFormatSpinner;
    private int colorPreset;
    /**
     * This boolean and every one below it start false, so each of those options is off in a fresh
     * config. digital is the only boolean here that starts true.
     */
    private boolean use24hFormat;
    private boolean smoothSeconds;
    private boolean fullAmbient;
    private boolean useAnimation;
    private boolean usePremium;
    private boolean useTapIndicator;
    private boolean okCenter;
    private boolean transparentPeek;
    private boolean smallPeekCard;
    private boolean showShortcuts;
    private boolean stopWatchRunning;
    private boolean locked;

    public WatchOption getViewOption() {
        return viewOption;
    }

    public void setViewOption(WatchOption viewOption) {
        this.viewOption = viewOption;
    }

    public boolean isDigital() {
        return digital;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    public String getPlaceHolderType1() {
        return placeHolderType1;
    }

    public void setPlaceHolderType1(String placeHolderType1) {
        this.placeHolderType1 = placeHolderType1;
    }

    public String getPlaceHolderType2() {
        return placeHolderType2;
    }

    public void setPlaceHolderType2(String placeHolderType2) {
        this.placeHolderType2 = placeHolderType2;
    }

    public String getPlaceHolderType3() {
        return placeHolderType3;
    }

    public void setPlaceHolderType3(String placeHolderType3) {
        this.placeHolderType3 = placeHolderType3;
    }

    public String getPlaceHolderType4() {
        return placeHolderType4;
    }

    public void setPlaceHolderType4(String placeHolderType4) {
        this.placeHolderType4 = placeHolderType4;
    }

    public String getPlaceHolderType7() {
        return placeHolderType7;
    }

    public void setPlaceHolderType7(String placeHolderType7) {
        this.placeHolderType7 = placeHolderType7;
    }

    public String getWatchHands() {
        return watchHands;
    }

    public void setWatchHands(String watchHands) {
        this.watchHands = watchHands;
    }

    public CurrentWeatherData getCurrentWeatherData() {
        return currentWeatherData;
    }

    /**
     * Accepts null, which puts the field back into its unset state.
     */
    public void setCurrentWeatherData(CurrentWeatherData currentWeatherData) {
        this.currentWeatherData = currentWeatherData;
    }

    public List<StepHistory> getStepHistories() {
        // Returns the stored list object itself, so a caller's changes to it show up here; it may
        // also be null.
        return stepHistories;
    }

    public void setStepHistories(List<StepHistory> stepHistories) {
        this.stepHistories = stepHistories;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundAmbientColor() {
        return backgroundAmbientColor;
    }

    public void setBackgroundAmbientColor(int backgroundAmbientColor) {
        this.backgroundAmbientColor = backgroundAmbientColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * The phone's battery level.
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getScreenTime() {
        return screenTime;
    }

    public void setScreenTime(int screenTime) {
        this.screenTime = screenTime;
    }

    public int getBgImage() {
        return bgImage;
    }

    public void setBgImage(int bgImage) {
        this.bgImage = bgImage;
    }

    public void setDateFormatSpinner(int dateFormatSpinner) {
        this.dateFormatSpinner = dateFormatSpinner;
    }

    public int getColorPreset() {
        return colorPreset;
    }

    public void setColorPreset(int colorPreset) {
        this.colorPreset = colorPreset;
    }

    public boolean isUse24hFormat() {
        return use24hFormat;
    }

    public void setUse24hFormat(boolean use24hFormat) {
        this.use24hFormat = use24hFormat;
    }

    public boolean isSmoothSeconds() {
        return smoothSeconds;
    }

    public void setSmoothSeconds(boolean smoothSeconds) {
        this.smoothSeconds = smoothSeconds;
    }

    public boolean isFullAmbient() {
        return fullAmbient;
    }

    public void setFullAmbient(boolean fullAmbient) {
        this.fullAmbient = fullAmbient;
    }

    public boolean isUseAnimation() {
        return useAnimation;
    }

    public void setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
    }

    public boolean isUsePremium() {
        return usePremium;
    }

    public void setUsePremium(boolean usePremium) {
        this.usePremium = usePremium;
    }

    public boolean isUseTapIndicator() {
        return useTapIndicator;
    }

    public void setUseTapIndicator(boolean useTapIndicator) {
        this.useTapIndicator = useTapIndicator;
    }

    public void setOkCenter(boolean okCenter) {
        this.okCenter = okCenter;
    }

    public void setTransparentPeek(boolean transparentPeek) {
        this.transparentPeek = transparentPeek;
    }

    public void setSmallPeekCard(boolean smallPeekCard) {
        this.smallPeekCard = smallPeekCard;
    }

    public boolean isShowShortcuts() {
        return showShortcuts;
    }

    public void setShowShortcuts(boolean showShortcuts) {
        this.showShortcuts = showShortcuts;
    }

    public boolean isStopWatchRunning() {
        return stopWatchRunning;
    }

    public void setStopWatchRunning(boolean stopWatchRunning) {
        this.stopWatchRunning = stopWatchRunning;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
