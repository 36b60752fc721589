/*
 * Runs an Android Wear canvas watch face whose engine draws a layered face from preloaded bitmap
 * sets and component objects, switching between a clock layout and extra pages such as stopwatch,
 * player, forecast and steps. Taps are matched against fixed circular hot spots and routed by the
 * current view option and the digital flag in one shared ConfigData, which also drives background
 * choice, colors and the redraw rate. Configuration arrives through the Wearable Data API at the
 * path /rolling_config_data, gets missing defaults filled, is copied into ConfigData and saved to
 * preferences, while view changes made on the watch are written back to that same path. Requests
 * to the companion side go out as boolean intent extras to ConfigDataListenerService. The engine's
 * lifecycle callbacks start and stop the broadcast receivers, the API client, the wake lock and
 * two handler timers, one for redraws and one for step history requests.
 */
package com.ixmelia.richface.rolling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.richface.watch.common.weather.service.model.CurrentWeatherData;
import com.richface.watch.lib.common.Constants;
import com.richface.watch.lib.common.PreferencesUtil;
import com.richface.watch.lib.common.StepHistory;
import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.CountStepListener;
import com.ixmelia.richface.rolling.common.DrawEventListener;
import com.ixmelia.richface.rolling.common.WatchModel;
import com.ixmelia.richface.rolling.common.WatchModelUtil;
import com.ixmelia.richface.rolling.common.component.IRichFaceComponent;
import com.ixmelia.richface.rolling.common.component.IRichFacePlaceHolderComponent;
import com.ixmelia.richface.rolling.common.manager.DigitalWatchFaceUtil;
import com.ixmelia.richface.rolling.common.manager.StepCounterManager;
import com.ixmelia.richface.rolling.common.service.ConfigDataListenerService;
import com.ixmelia.richface.rolling.common.util.BitmapUtil;
import com.ixmelia.richface.rolling.common.util.TapCenterPosition;
import com.ixmelia.richface.rolling.common.util.WatchOption;
import com.ixmelia.richface.rolling.component.AdditionalImagesComponent;
import com.ixmelia.richface.rolling.component.BackgroundComponent;
import com.ixmelia.richface.rolling.component.BatteryAnalogComponent;
import com.ixmelia.richface.rolling.component.DayAnalogComponent;
import com.ixmelia.richface.rolling.component.ForecastComponent;
import com.ixmelia.richface.rolling.component.Hour24AnalogComponent;
import com.ixmelia.richface.rolling.component.HourAnalogComponent;
import com.ixmelia.richface.rolling.component.MinuteAnalogComponent;
import com.ixmelia.richface.rolling.component.MonthDateAndWeekDayDigitalComponent;
import com.ixmelia.richface.rolling.component.PlaceHolderComponent;
import com.ixmelia.richface.rolling.component.PlayerComponent;
import com.ixmelia.richface.rolling.component.SecondsAnalogComponent;
import com.ixmelia.richface.rolling.component.ShortcutsComponent;
import com.ixmelia.richface.rolling.component.SmallMonthDateAndWeekDayDigitalComponent;
import com.ixmelia.richface.rolling.component.StepsComponent;
import com.ixmelia.richface.rolling.component.StopWatchComponent;
import com.ixmelia.richface.rolling.component.WatchIndicatorComponent;
import com.ixmelia.richface.rolling.util.JobTrigger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Supplies the engine; all drawing, tap and sync state lives in the inner Engine, while the
 * service itself holds only constants and the wake lock the engine creates.
 */
public class DigitalRichFaceService extends CanvasWatchFaceService {
    /**
     * Update rate in milliseconds for interactive mode.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = TimeUnit.SECONDS.toMillis(1);
    public static int CONTROL_BACK_ICON = 4;
    /**
     * Radius in pixels used both for hit-testing a tap against each hot spot and for painting the
     * tap highlight circle, so the visible circle matches the area that counts as a hit.
     */
    private static final int TOUCH_CIRCLE_RADIUS = 40;
    /**
     * Frame of update rate for smooth second hand and other micro-moves.
     */
    private static final long INTERACTIVE_UPDATE_FRAME_MS = 80;

    /**
     * Minimum gap between phone battery requests sent from onDraw; the test is strictly greater,
     * so a draw 300001 ms after the last request sends a new one while a draw 299999 ms after it
     * does not.
     */
    private static final long TIME_TO_CHECK_PHONE_BATTERY_DATA = TimeUnit.MINUTES.toMillis(5);
    private static final String TAG = "DigitalRichFaceService";
    /**
     * Created in onCreate and acquired with a timeout from ConfigData.getScreenTime whenever the
     * face becomes visible or leaves ambient mode, so the screen stays bright for that many
     * milliseconds; onDestroy releases it only if still held.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Each call returns a fresh Engine; the engine's field initializers run during construction,
     * so the API client, style builder, typefaces and resources exist before the platform calls
     * onCreate on it.
     */
    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Holds all face state and is also its own draw callback, step callback, Data API listener and
     * API client callback, so config changes, step counts and redraw requests all arrive on this
     * one object and end in invalidate.
     */
    private class Engine extends CanvasWatchFaceService.Engine implements DrawEventListener, CountStepListener, DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        /**
         * Message codes for the two handlers below; each handler reacts only to its own code, so
         * removing one code's messages never affects the other timer.
         */
        static final int MSG_UPDATE_TIME = 0;
        static final int MSG_UPDATE_STEPS = 1;
        /**
         * Stroke width of the black paint used for the peek card rectangle drawn in ambient mode.
         */
        private static final float BORDER_WIDTH_PX = 3;
        /**
         * Shared clock for onDraw and every time getter; onDraw sets it to the current time at the
         * start of each frame, so the getters return the time of the latest draw rather than the
         * moment they are called.
         */
        Calendar calendar;
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Keeps the calendar's zone in step with the system zone while registered; zone
                // changes that happen while the receiver is off are covered by the reset in
                // onVisibilityChanged.
                calendar.setTimeZone(TimeZone.getDefault());
            }
        };
        final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Reads the level extra of the battery broadcast, falling back to 0 when it is
                // missing; onDraw passes this value to the battery component. The battery
                // broadcast is sticky, so registering this receiver delivers the current level
                // right away.
                mBattery = intent.getIntExtra("level", 0);
            }
        };

        /**
         * Cached interactive background chosen in onDraw; code that changes the page, the digital
         * flag, premium or the background setting sets it to null so the next frame picks again
         * instead of keeping a stale image.
         */
        Bitmap mBackgroundScaledBitmap;
        /**
         * Cached ambient background, chosen by the premium flag on the next draw after it is
         * cleared; the premium, full-ambient and background keys clear it.
         */
        Bitmap mBackgroundScaledBitmapAmbient;
        /**
         * Refreshed to the background at index 8 every time the interactive cache is rebuilt; it
         * is used as the second bitmap for drawing when full ambient is on without premium.
         */
        Bitmap mBackgroundScaledFreeBitmap;
        /**
         * First ring image, handed to the additional-images component on every frame.
         */
        Bitmap mRingScaledBitmap;
        Bitmap mColorsBitmap;
        Bitmap mStepsIcon;
        Bitmap mShortcutOverBitmap;
        Bitmap gMap;
        Bitmap gKeep;
        Bitmap gWeather;
        Bitmap gAlarm;
        /**
         * Settings object restored from preferences in onCreate and passed to each component; tap
         * handling, drawing, both timers and the data listener read and change this one instance,
         * so it must be set before any of them run.
         */
        ConfigData configData;
        /**
         * Data API client; it is connected when the face becomes visible and disconnected when
         * hidden, and onConnected then registers this engine as data listener and loads the stored
         * config.
         */
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(DigitalRichFaceService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        /**
         * Kept as a field so later config keys can change tap acceptance, status bar gravity, peek
         * opacity and peek mode on the same builder and reapply it through setWatchFaceStyle;
         * setShowSystemUiTime(false) leaves time display to this face.
         */
        WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(DigitalRichFaceService.this)
                .setAcceptsTapEvents(true)
                .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                .setAmbientPeekMode(0)
                .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                .setCardProgressMode(0)
                .setBackgroundVisibility(0)
                .setViewProtection(3)
                .setHotwordIndicatorGravity(Gravity.TOP | Gravity.LEFT)
                .setStatusBarGravity(Gravity.TOP | Gravity.LEFT)
                .setShowSystemUiTime(false);
        Paint mAmbientPeekCardBorderPaint;
        Paint mBackgroundPaint;
        Paint mRingPaint;
        Paint mTouchTapPaint;
        /**
         * Components drawn by onDraw and setClockView; they are built once in onCreate and
         * recolored through setColor in resetColors rather than rebuilt when settings change.
         */
        IRichFaceComponent monthDateAndWeekDayDigitalComponent;
        IRichFaceComponent smallMonthDateAndWeekDayDigitalComponent;
        IRichFaceComponent additionalImagesComponent;
        IRichFaceComponent hourAnalogComponent;
        IRichFaceComponent hour24AnalogComponent;
        IRichFaceComponent minuteAnalogComponent;
        IRichFaceComponent secondAnalogComponent;
        IRichFaceComponent dayAnalogComponent;
        IRichFaceComponent shortcutsComponent;
        IRichFaceComponent batteryAnalogComponent;
        IRichFaceComponent stepsComponent;
        IRichFaceComponent forecastComponent;
        /**
         * Resolved on the first draw from the canvas size and the round flag, then kept for the
         * engine's life; tap hit-testing also reads its horizontal offset.
         */
        WatchModel watchModel;

        /**
         * The four slot components share one image set and differ by the slot id string passed at
         * construction; watchIndicator uses the small image set and the id string 4.
         */
        IRichFacePlaceHolderComponent placeHolderComponent;
        IRichFacePlaceHolderComponent placeHolderComponent2;
        IRichFacePlaceHolderComponent placeHolderComponent3;
        IRichFacePlaceHolderComponent placeHolderComponent4;
        IRichFacePlaceHolderComponent watchIndicator;
        StopWatchComponent stopWatchComponent;
        PlayerComponent playerComponent;

        StepCounterManager stepCounterManager;

        Paint mShortcutPaint;
        /**
         * Both fonts are read from the app's assets when the engine is constructed and handed to
         * the text-drawing components in onCreate.
         */
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Play.ttf");
        Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/PlayBold.ttf");
        /**
         * Last value delivered through storeStepCounts.
         */
        float stepCount = 0.0f;
        /**
         * Watch battery level as last reported to mBatInfoReceiver; it stays 0 until the first
         * broadcast arrives.
         */
        int mBattery;
        Paint mSecondPaint;
        Paint mHourPaint;
        /**
         * Ratio of surface width to the first background's source width, set in onSurfaceChanged
         * and applied to every bitmap set.
         */
        private float mScale;
        /**
         * Placeholder size used until onSurfaceChanged reports the real surface.
         */
        private int mWidth = 400;
        private int mHeight = 400;
        /**
         * True while the interruption filter is NONE, as tracked by onInterruptionFilterChanged.
         */
        boolean mMute;
        boolean mLowBitAmbient;
        /**
         * One flag guards both the time zone and the battery receivers, so they are always
         * registered and unregistered as a pair.
         */
        boolean mRegisteredTimeZoneReceiver = false;
        /**
         * Set from the window insets and passed to the watch model lookup and to the slot and
         * indicator components.
         */
        boolean mIsRound;
        /**
         * Last flag delivered through the draw callback.
         */
        boolean immediateShowBattery = false;
        /**
         * Last peek card rectangle reported by the system; the same object is updated in place so
         * onPeekCardPositionUpdate can compare against it and onDraw can paint it.
         */
        Rect mCardBounds = new Rect();
        /**
         * Each SparseArray maps a position in its resource array to a bitmap. The arrays exist
         * before onCreate, so components built there receive these same array objects, which
         * initImages fills and onSurfaceChanged scales afterwards.
         */
        SparseArray<Bitmap> controlIcons = new SparseArray<>();
        SparseArray<Bitmap> weatherIcons = new SparseArray<>();
        SparseArray<Bitmap> bgImages = new SparseArray<>();
        SparseArray<Bitmap> bgImagesSquare = new SparseArray<>();
        SparseArray<Bitmap> bgAmbientImages = new SparseArray<>();
        SparseArray<Bitmap> ringImages = new SparseArray<>();
        SparseArray<Bitmap> hourHandsInteractiveImages = new SparseArray<>();
        SparseArray<Bitmap> hourHandsAmbientImages = new SparseArray<>();
        SparseArray<Bitmap> minuteHandsInteractiveImages = new SparseArray<>();
        SparseArray<Bitmap> minuteHandsAmbientImages = new SparseArray<>();
        SparseArray<Bitmap> secondHandsInteractiveImages = new SparseArray<>();
        SparseArray<Bitmap> batteryAnalogImages = new SparseArray<>();
        SparseArray<Bitmap> batteryAnalogImagesTel = new SparseArray<>();
        SparseArray<Bitmap> placeholderImages = new SparseArray<>();
        SparseArray<Bitmap> placeholderImagesSmall = new SparseArray<>();
        /**
         * Tap hot spots in the order they are tested; filled once in onCreate, and the first spot
         * containing a tap is the only one acted on.
         */
        List<TapCenterPosition> componentTapPositions = new ArrayList<>();
        /**
         * Ordinals of WatchOption pushed when a tap leaves the clock, so a bottom tap on another
         * page knows whether to return with or without the digital flag; setDigital clears it.
         */
        Stack<Integer> previousSteps = new Stack<>();
        /**
         * Components whose startAnimation runs when animation is enabled and the face becomes
         * visible or changes ambient state.
         */
        List<IRichFaceComponent> animatedComponents = new ArrayList<>();
        Resources resources = getResources();
        /**
         * Bottom system inset in pixels, from onApplyWindowInsets.
         */
        int mChinSize;
        /**
         * Center computed from the surface size; only the stopwatch is drawn around these, while
         * other components get a center recomputed from the draw bounds.
         */
        private int mCenterX;
        private int mCenterY;

        /**
         * While true the redraw timer is stopped and onDraw paints a circle at touchX, touchY in
         * interactive mode.
         */
        private boolean showTouchCircle;
        private float touchX;
        private float touchY;
        /**
         * Starts at zero, so the first interactive frame always sends a battery request.
         */
        private long lastBatteryUpdate = 0L;

        /**
         * Loads each resource array of bitmaps and stores every bitmap under its position in that
         * array; it runs on each surface change and overwrites entries by key, so the arrays hold
         * freshly loaded images just before onSurfaceChanged scales them.
         */
        private void initImages() {
            Bitmap[] weatherIconBitmaps = BitmapUtil.loadBitmaps(R.array.weatherIconIds, resources);
            for (int i = 0; i < weatherIconBitmaps.length; i++) {
                weatherIcons.put(i, weatherIconBitmaps[i]);
            }
            Bitmap[] bgImageBitmaps = BitmapUtil.loadBitmaps(R.array.bgImagesIds, resources);
            for (int i = 0; i < bgImageBitmaps.length; i++) {
                bgImages.put(i, bgImageBitmaps[i]);
            }
            Bitmap[] bgImageSquareBitmaps = BitmapUtil.loadBitmaps(R.array.bgImagesIdsSquare, resources);
            for (int i = 0; i < bgImageBitmaps.length; i++) {
                bgImagesSquare.put(i, bgImageSquareBitmaps[i]);
            }

            Bitmap[] bgImageAmbientBitmaps = BitmapUtil.loadBitmaps(R.array.bgImagesAmbientIds, resources);
            for (int i = 0; i < bgImageAmbientBitmaps.length; i++) {
                bgAmbientImages.put(i, bgImageAmbientBitmaps[i]);
            }

            Bitmap[] ringImageBitmaps = BitmapUtil.loadBitmaps(R.array.ringImagesIds, resources);
            for (int i = 0; i < ringImageBitmaps.length; i++) {
                ringImages.put(i, ringImageBitmaps[i]);
            }

            Bitmap[] hourHandsBitmaps = BitmapUtil.loadBitmaps(R.array.hourHandIds, resources);
            for (int i = 0; i < hourHandsBitmaps.length; i++) {
                hourHandsInteractiveImages.put(i, hourHandsBitmaps[i]);
            }
            Bitmap[] hourHandsAmbientBitmaps = BitmapUtil.loadBitmaps(R.array.hourHandAmbientIds, resources);
            for (int i = 0; i < hourHandsAmbientBitmaps.length; i++) {
                hourHandsAmbientImages.put(i, hourHandsAmbientBitmaps[i]);
            }

            Bitmap[] minuteHandsBitmaps = BitmapUtil.loadBitmaps(R.array.minuteHandIds, resources);
            for (int i = 0; i < minuteHandsBitmaps.length; i++) {
                minuteHandsInteractiveImages.put(i, minuteHandsBitmaps[i]);
            }
            Bitmap[] minuteHandsAmbientBitmaps = BitmapUtil.loadBitmaps(R.array.minuteHandAmbientIds, resources);
            for (int i = 0; i < minuteHandsAmbientBitmaps.length; i++) {
                minuteHandsAmbientImages.put(i, minuteHandsAmbientBitmaps[i]);
            }
            Bitmap[] secondHandsInteractiveBitmaps = BitmapUtil.loadBitmaps(R.array.secondHandsInteractiveIds, resources);
            for (int i = 0; i < secondHandsInteractiveBitmaps.length; i++) {
                secondHandsInteractiveImages.put(i, secondHandsInteractiveBitmaps[i]);
            }
            Bitmap[] batteryAnalogImagesBitmaps = BitmapUtil.loadBitmaps(R.array.watchBatteryImageIds, resources);
            for (int i = 0; i < batteryAnalogImagesBitmaps.length; i++) {
                batteryAnalogImages.put(i, batteryAnalogImagesBitmaps[i]);
            }
            Bitmap[] batteryAnalogImagesTelBitmaps = BitmapUtil.loadBitmaps(R.array.phoneBatteryImageIds, resources);
            for (int i = 0; i < batteryAnalogImagesTelBitmaps.length; i++) {
                batteryAnalogImagesTel.put(i, batteryAnalogImagesTelBitmaps[i]);
            }

            Bitmap[] placeholderImagesBitmaps = BitmapUtil.loadBitmaps(R.array.placeholderIds, resources);
            for (int i = 0; i < placeholderImagesBitmaps.length; i++) {
                placeholderImages.put(i, placeholderImagesBitmaps[i]);
            }
            Bitmap[] placeholderImagesSmallBitmaps = BitmapUtil.loadBitmaps(R.array.placeholderIdsSmall, resources);
            for (int i = 0; i < placeholderImagesSmallBitmaps.length; i++) {
                placeholderImagesSmall.put(i, placeholderImagesSmallBitmaps[i]);
            }

            // Control icons are shared by the forecast, stopwatch, player and steps components.
            Bitmap[] controlIconBitmaps = BitmapUtil.loadBitmaps(R.array.controlImagesIds, resources);
            for (int i = 0; i < controlIconBitmaps.length; i++) {
                controlIcons.put(i, controlIconBitmaps[i]);
            }

        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Log.d(TAG, "onSurfaceChanged");
            // Images are reloaded before scaling so each surface change starts from freshly loaded
            // bitmaps in the arrays.
            initImages();
            mWidth = width;
            mHeight = height;
            mCenterX = mWidth / 2;
            mCenterY = mHeight / 2;
            // The factor comes from the first round background alone and is then applied to every
            // set; for example a 400 px wide surface and a 320 px wide source image give 1.25.
            mScale = (float) mWidth / bgImages.get(0).getWidth();

            BitmapUtil.scaleBitmaps(bgImages, mScale);
            BitmapUtil.scaleBitmaps(bgImagesSquare, mScale);
            BitmapUtil.scaleBitmaps(bgAmbientImages, mScale);
            BitmapUtil.scaleBitmaps(ringImages, mScale);
            BitmapUtil.scaleBitmaps(hourHandsInteractiveImages, mScale);
            BitmapUtil.scaleBitmaps(hourHandsAmbientImages, mScale);
            BitmapUtil.scaleBitmaps(minuteHandsInteractiveImages, mScale);
            BitmapUtil.scaleBitmaps(minuteHandsAmbientImages, mScale);
            BitmapUtil.scaleBitmaps(secondHandsInteractiveImages, mScale);
            BitmapUtil.scaleBitmaps(batteryAnalogImages, mScale);
            BitmapUtil.scaleBitmaps(batteryAnalogImagesTel, mScale);
            BitmapUtil.scaleBitmaps(placeholderImages, mScale);
            BitmapUtil.scaleBitmaps(placeholderImagesSmall, mScale);
            BitmapUtil.scaleBitmaps(controlIcons, mScale);

        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // Shape and bottom inset are read here because they are only known once the window
            // insets arrive.
            mIsRound = insets.isRound();
            mChinSize = insets.getSystemWindowInsetBottom();

            // Tells the listener service the face has started, then puts the face on the clock
            // page.
            sendToService("rolling_start_watch_face");
            configData.setViewOption(WatchOption.CLOCK);

        }


        @Override
        public void onCreate(SurfaceHolder holder) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onCreate");
            }
            super.onCreate(holder);


            // Initializes the weather timing singleton that onDraw consults on every frame.
            JobTrigger.get().init();

            PowerManager pm = (PowerManager)
                    getSystemService(DigitalRichFaceService.POWER_SERVICE);

            // A bright-screen wake lock; it is not acquired here, only later with a timeout so it
            // expires on its own.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WatchFaceWakelockTag");

            calendar = Calendar.getInstance();
            mAmbientPeekCardBorderPaint = new Paint();
            mAmbientPeekCardBorderPaint.setColor(Color.BLACK);
            mAmbientPeekCardBorderPaint.setStrokeWidth(BORDER_WIDTH_PX);

            mSecondPaint = new Paint();
            mHourPaint = new Paint();
            // Prepares WatchModelUtil with this service before onDraw asks it for a model.
            WatchModelUtil.init(DigitalRichFaceService.this);
            // Applies the builder defaults, including tap acceptance, before any config has
            // arrived.
            setWatchFaceStyle(builder.build());
            // Restores the settings saved by updateUiForConfigDataMap; a fresh ConfigData is used
            // when nothing is stored, so the rest of onCreate never sees null here.
            configData = PreferencesUtil.getConfigData(DigitalRichFaceService.this, ConfigData.class);
            if (configData == null) {
                configData = new ConfigData();

            }
            // Hot spot centers with their ids; tap handling matches by these id strings, and the
            // list order decides which spot wins where circles overlap.
            componentTapPositions.add(new TapCenterPosition(160, 150, "center"));
            componentTapPositions.add(new TapCenterPosition(92f, 160f, "left"));
            componentTapPositions.add(new TapCenterPosition(227f, 161f, "right"));
            componentTapPositions.add(new TapCenterPosition(160, 93, "top"));
            componentTapPositions.add(new TapCenterPosition(160, 230, "bottom"));
            componentTapPositions.add(new TapCenterPosition(70, 108, "volume_down"));
            componentTapPositions.add(new TapCenterPosition(246, 108, "volume_up"));

            mStepsIcon = BitmapFactory.decodeResource(DigitalRichFaceService.this.getResources(), R.drawable.steps);
            gWeather = BitmapFactory.decodeResource(DigitalRichFaceService.this.getResources(), R.drawable.icon_weather);

            mColorsBitmap = BitmapFactory.decodeResource(DigitalRichFaceService.this.getResources(), R.drawable.icon_colors);
            mBackgroundPaint = new Paint();
            mBackgroundPaint.setAntiAlias(true);
            mRingPaint = new Paint();
            mRingPaint.setAntiAlias(true);

            mShortcutPaint = new Paint();
            mShortcutPaint.setAntiAlias(true);

            mTouchTapPaint = new Paint();
            mTouchTapPaint.setAntiAlias(true);
            mTouchTapPaint.setColor(-R.attr.switchTextAppearance);

            // Components are built only after configData is settled because each receives it; the
            // hand, day and battery components also receive this engine.
            monthDateAndWeekDayDigitalComponent = new MonthDateAndWeekDayDigitalComponent(configData, typeface, boldTypeface, true);
            smallMonthDateAndWeekDayDigitalComponent = new SmallMonthDateAndWeekDayDigitalComponent(configData, typeface, boldTypeface, true);
            additionalImagesComponent = new AdditionalImagesComponent(configData, typeface, boldTypeface, true);
            hourAnalogComponent = new HourAnalogComponent(Engine.this, configData, hourHandsInteractiveImages, true, hourHandsAmbientImages);
            hour24AnalogComponent = new Hour24AnalogComponent(Engine.this, configData, hourHandsInteractiveImages, true, hourHandsAmbientImages);
            minuteAnalogComponent = new MinuteAnalogComponent(Engine.this, configData, minuteHandsInteractiveImages, true, minuteHandsAmbientImages);
            // The seconds component gets the interactive image set for both of its image
            // arguments.
            secondAnalogComponent = new SecondsAnalogComponent(Engine.this, configData, secondHandsInteractiveImages, false, secondHandsInteractiveImages);
            shortcutsComponent = new ShortcutsComponent(configData, typeface, gMap, gKeep, gAlarm, gWeather, false, "");
            dayAnalogComponent = new DayAnalogComponent(Engine.this, configData, batteryAnalogImages, true, batteryAnalogImages);
            batteryAnalogComponent = new BatteryAnalogComponent(Engine.this, configData, batteryAnalogImages, true, batteryAnalogImages);

            placeHolderComponent = new PlaceHolderComponent(configData, typeface, placeholderImages, true, "0", weatherIcons);
            placeHolderComponent2 = new PlaceHolderComponent(configData, typeface, placeholderImages, true, "1", weatherIcons);
            placeHolderComponent3 = new PlaceHolderComponent(configData, typeface, placeholderImages, true, "2", weatherIcons);
            placeHolderComponent4 = new PlaceHolderComponent(configData, typeface, placeholderImages, true, "3", weatherIcons);
            watchIndicator = new WatchIndicatorComponent(configData, typeface, placeholderImagesSmall, true, "4", weatherIcons);

            forecastComponent = new ForecastComponent(configData, controlIcons, weatherIcons, typeface, false);
            stopWatchComponent = new StopWatchComponent(boldTypeface, configData, true, controlIcons);
            playerComponent = new PlayerComponent(DigitalRichFaceService.this, true, controlIcons, configData, typeface);
            stepsComponent = new StepsComponent(configData, controlIcons, weatherIcons, typeface, false);

            // The six components animated by startAnimations.
            animatedComponents.add(hourAnalogComponent);
            animatedComponents.add(minuteAnalogComponent);
            animatedComponents.add(secondAnalogComponent);
            animatedComponents.add(batteryAnalogComponent);
            animatedComponents.add(dayAnalogComponent);
            animatedComponents.add(hour24AnalogComponent);
        }


        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            switch (tapType) {
                // A touch down shows the highlight only when the tap indicator setting is on;
                // showing it also stops the redraw timer until the highlight is hidden.
                case WatchFaceService.TAP_TYPE_TOUCH:
                    if (configData.isUseTapIndicator()) {
                        startTapHighlight(x, y);
                    }
                    // The user has started touching the screen.
                    break;
                // A cancelled gesture hides the highlight and restarts the timer when the
                // indicator setting is on.
                case WatchFaceService.TAP_TYPE_TOUCH_CANCEL:
                    // The user has started a different gesture or otherwise cancelled the tap.
                    if (configData.isUseTapIndicator()) {
                        hideTapHighlight();
                    }
                    break;
                // A completed tap is hit-tested against the hot spots and acted on according to
                // the spot id, the current page and the digital flag.
                case WatchFaceService.TAP_TYPE_TAP:
                    Log.d(TAG, "TAP_TYPE_TAP: Tap X: " + x + ", Tap Y:" + y + ", Event time: " + eventTime);
                    Intent selectedOption = null;
                    if (configData.isUseTapIndicator()) {
                        hideTapHighlight();
                    }
                    // Only the first tap area that contains the touch point is handled.
                    for (TapCenterPosition tapCenterPosition : componentTapPositions) {
                        // A spot matches when the tap lies within TOUCH_CIRCLE_RADIUS of its
                        // center, with the model's horizontal offset passed to the check.
                        if (tapCenterPosition.isTouchCirclePosition(x, y, TOUCH_CIRCLE_RADIUS, watchModel.getModX())) {
                            // On the clock the center spot sets the digital flag, on the stopwatch
                            // it resets the timer, and on any other page it returns to the clock
                            // with the flag cleared.
                            if (tapCenterPosition.positionComponentId.equals("center")) {
                                if (WatchOption.CLOCK.equals(configData.getViewOption())) {
                                    setDigital();
                                } else if (WatchOption.STOPWATCH.equals(configData.getViewOption())) {
                                    stopWatchComponent.resetStopWatch();

                                } else {
                                    setAnalog();
                                }
                            }
                            // Without the digital flag the left spot opens the option chosen for
                            // slot 1 on the clock or rewinds on the player page; with it, the
                            // clock ordinal is pushed so a later bottom tap comes back through
                            // setDigital, then the slot 7 option opens.
                            if (tapCenterPosition.positionComponentId.equals("left")) {
                                if (!configData.isDigital()) {
                                    if (WatchOption.CLOCK.equals(configData.getViewOption())) {
                                        openSelectedOption(selectedOption, configData.getPlaceHolderType1());
                                    } else if (WatchOption.PLAYER.equals(configData.getViewOption())) {
                                        sendToService("rolling_rewind_player");
                                    }

                                } else {
                                    previousSteps.push(WatchOption.CLOCK.ordinal());
                                    openSelectedOption(selectedOption, configData.getPlaceHolderType7());
                                }

                            }
                            // With the digital flag on the clock, the right spot pushes the menu
                            // ordinal and switches to the flagless clock; otherwise it opens the
                            // slot 2 option on the clock or fast-forwards on the player page.
                            if (tapCenterPosition.positionComponentId.equals("right")) {
                                if (configData.isDigital()) {
                                    if (WatchOption.CLOCK.equals((configData.getViewOption()))) {
                                        previousSteps.push(WatchOption.MENU.ordinal());
                                        setAnalog();
                                    }
                                } else {
                                    if (WatchOption.CLOCK.equals((configData.getViewOption()))) {
                                        openSelectedOption(selectedOption, configData.getPlaceHolderType2());
                                    } else if (WatchOption.PLAYER.equals(configData.getViewOption())) {
                                        sendToService("rolling_ff_player");
                                    }
                                }
                            }
                            // On the clock without the digital flag the bottom spot opens slot 4;
                            // on other pages it acts as back, peeking without popping the last
                            // ordinal and returning with setAnalog for MENU or setDigital for
                            // CLOCK. Example: digital-left pushes CLOCK and opens a page; bottom
                            // then calls setDigital, which also clears the stack.
                            if (tapCenterPosition.positionComponentId.equals("bottom")) {
                                if (!configData.isDigital()) {
                                    if (WatchOption.CLOCK.equals((configData.getViewOption()))) {
                                        // Pushed before opening slot 4 so a bottom tap on the
                                        // opened page returns to this flagless clock.
                                        previousSteps.push(WatchOption.MENU.ordinal());
                                        openSelectedOption(selectedOption, configData.getPlaceHolderType4());
                                    } else {
                                        int watchOptionIdx = previousSteps.peek();
                                        if (WatchOption.MENU.ordinal() == watchOptionIdx) {
                                            setAnalog();
                                        } else if (WatchOption.CLOCK.ordinal() == watchOptionIdx) {
                                            setDigital();
                                        }
                                    }
                                } else {
                                    setDigital();
                                }

                            }

                            // The top spot acts only without the digital flag: slot 3 option on
                            // the clock, stopOrPlay on the stopwatch, start or stop on the player
                            // page.
                            if (tapCenterPosition.positionComponentId.equals("top")) {
                                if (!configData.isDigital()) {
                                    if (WatchOption.CLOCK.equals((configData.getViewOption()))) {
                                        openSelectedOption(selectedOption, configData.getPlaceHolderType3());
                                    } else if (WatchOption.STOPWATCH.equals(configData.getViewOption())) {
                                        stopWatchComponent.stopOrPlay();
                                    } else if (WatchOption.PLAYER.equals(configData.getViewOption())) {
                                        sendToService("rolling_start_stop_player");
                                    }
                                }
                            }

                            // Volume spots act only on the player page without the digital flag;
                            // the key is passed to the service exactly as written.
                            if (tapCenterPosition.positionComponentId.equals("volume_up")) {
                                if (!configData.isDigital()) {
                                    if (WatchOption.PLAYER.equals(configData.getViewOption())) {
                                        sendToService("/rolling_volume_up");
                                    }
                                }
                            }

                            if (tapCenterPosition.positionComponentId.equals("volume_down")) {
                                if (!configData.isDigital()) {
                                    if (WatchOption.PLAYER.equals(configData.getViewOption())) {
                                        sendToService("/rolling_volume_down");
                                    }
                                }
                            }


                            // Stops at the first matching spot so overlapping circles never
                            // trigger two actions for one tap.
                            break;
                        }

                    }
                    break;
                default:
                    // Other tap types are left to the base engine.
                    super.onTapCommand(tapType, x, y, eventTime);
                    break;
            }
        }

        /**
         * Records the point and redraws once; updateTimer then stops the periodic timer, because
         * shouldTimerBeRunning is false while the circle shows.
         */
        private void startTapHighlight(int x, int y) {
            touchX = x;
            touchY = y;
            showTouchCircle = true;
            invalidate();
            updateTimer();
        }

        /**
         * Clears the circle, redraws, and lets updateTimer restart the timer if the face is
         * visible and interactive.
         */
        private void hideTapHighlight() {
            showTouchCircle = false;
            invalidate();
            updateTimer();
        }

        /**
         * Resets to the flagless clock first, then dispatches on the option code string: codes 0
         * to 3 switch to the stopwatch, player, forecast or steps page, and other listed codes
         * launch an app or activity. A code that matches no branch leaves only the clock reset,
         * and only the first branch with a matching code runs.
         */
        private void openSelectedOption(Intent selectedIntent, String selectedOption) {

            setAnalog();

            if (selectedOption.equals("6")) {
                openKeep();
            } else if (selectedOption.equals("7")) {
                openMaps();
            } else if (selectedOption.equals("4")) {
                openMusic();
            } else if (selectedOption.equals("9")) {
                openTranslate();
            } else if (selectedOption.equals("10")) {
                openFlashlight();
            } else if (selectedOption.equals("11")) {
                openTimer();
            } else if (selectedOption.equals("12")) {
                openGoogleFit();
            } else if (selectedOption.equals("13")) {
                openAgenda();
            } else if (selectedOption.equals("14")) {
                openFindPhone();

            } else if (selectedOption.equals("8")) {
                openHangout();
            } else if (selectedOption.equals("5")) {
                openAlarm();
            } else if (selectedOption.equals("0")) {
                openStopwatch();
            } else if (selectedOption.equals("12")) {
                openKeep();
            } else if (selectedOption.equals("13")) {
                openAlarm();
            } else if (selectedOption.equals("2")) {
                openForecast();
            } else if (selectedOption.equals("1")) {
                openPlayer();
            } else if (selectedOption.equals("3")) {
                openSteps();
            } else if (selectedOption.equals("14")) {
                DataMap dataMap = new DataMap();
                dataMap.putInt("rolling_bg_interactive_color", configData.getBackgroundColor());

                DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient,
                        dataMap, "/rolling_config_data");

            }
        }


        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Stores whether the ambient display has few bits per pixel; the property defaults to
            // false when absent.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);

            Log.d(TAG, "onPropertiesChanged: low-bit ambient = " + mLowBitAmbient);
        }

        @Override
        public void onTimeTick() {
            // In ambient mode the handler timer is stopped, so this system tick, delivered about
            // once a minute, is what redraws the face there.
            super.onTimeTick();

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onTimeTick: ambient = " + isInAmbientMode());
            }
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            Log.d(TAG, "onAmbientModeChanged: " + inAmbientMode);

            // Cleared so onDraw reselects the background, whose choice depends on the ambient
            // state.
            mBackgroundScaledBitmap = null;

            // Leaving ambient takes the bright wake lock for the configured screen time in
            // milliseconds.
            if (!inAmbientMode) {
                wakeLock.acquire(configData.getScreenTime());
            }

            if (configData.isUseAnimation()) {
                startAnimations();
            }

            // Colors differ between ambient and interactive, so they are reset before the redraw;
            // updateTimer then starts or stops the timer for the new mode.
            resetColors(this.configData);
            invalidate();
            updateTimer();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Log.d(TAG, "onVisibilityChanged: " + visible);
            if (visible) {
                // Each time the face is shown it starts on the clock with the digital flag set,
                // which also clears the back stack.
                setDigital();
                registerReceiver();
                // Connecting leads to onConnected, which registers the data listener and loads the
                // stored config.
                mGoogleApiClient.connect();
                wakeLock.acquire(configData.getScreenTime());
                // Reapplies the system zone, since the zone receiver was off while the face was
                // hidden.
                calendar.setTimeZone(TimeZone.getDefault());
                resetColors(this.configData);

                if (configData.isUseAnimation()) {
                    startAnimations();
                }
                // Sends the first step request at once; the handler then reschedules itself every
                // ten minutes while visible.
                mUpdateStepsTimeHandler.sendEmptyMessage(MSG_UPDATE_STEPS);

            } else {
                // When hidden, receivers, the API client and the step timer are stopped together.
                unregisterReceiver();
                mGoogleApiClient.disconnect();
                disconnectSensors();
                mUpdateStepsTimeHandler.removeMessages(MSG_UPDATE_STEPS);

            }
            // The highlight never survives a visibility change, so updateTimer can resume the
            // timer once the face is shown.
            showTouchCircle = false;
            updateTimer();
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);

            // Mute means the filter blocks all interruptions; the face redraws only when the mute
            // state actually flips.
            boolean inMuteMode = (interruptionFilter == WatchFaceService.INTERRUPTION_FILTER_NONE);
            Log.d(TAG, "onInterruptionFilterChanged: " + interruptionFilter);
            if (mMute != inMuteMode) {
                mMute = inMuteMode;

                invalidate();
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            long now = System.currentTimeMillis();

            // Every time getter reads this calendar, so it is set before anything else in the
            // frame.
            calendar.setTimeInMillis(now);
            float seconds;
            // Smooth seconds add the fraction of the current second: at 17 s and 400 ms past the
            // minute, seconds is 17 + 0.4 = 17.4, while the stepped path gives 17.
            if (configData.isSmoothSeconds()) {
                float wholeMillis = (float) (now % 1000);
                float milliseconds = wholeMillis / 1000;
                seconds = calendar.get(Calendar.SECOND) + milliseconds;
            } else {
                seconds = getCurrentSeconds();
            }


            int width = bounds.width();
            int height = bounds.height();
            int centerX = width / 2;
            int centerY = height / 2;
            // The model is looked up once, on the first frame, from the canvas bounds.
            if (watchModel == null) {
                watchModel = WatchModelUtil.getWatchModel(width, height, mIsRound);
            }


            // The interactive background is rebuilt only after something cleared the cache; index
            // 8 is always refreshed into the free bitmap first.
            if (mBackgroundScaledBitmap == null) {
                int bg = 8;
                mBackgroundScaledFreeBitmap = bgImages.get(bg);
                bg = configData.getBgImage();

                if (!isInAmbientMode()) {

                    // Interactive choice by page: on the clock without premium index 8, with
                    // premium the configured image when the digital flag is set and index 6
                    // otherwise; the stopwatch case falls through to the other pages, which all
                    // use index 7.
                    switch (configData.getViewOption()) {
                        case CLOCK:
                            if (!configData.isUsePremium()) {
                                bg = 8;
                            } else {
                                if (configData.isDigital()) {
                                    bg = configData.getBgImage();
                                } else {
                                    bg = 6;
                                }
                            }
                            break;
                        case STOPWATCH:

                        case PLAYER:
                        case FORECAST:
                        case STEPS:
                        case COMPASS:
                            bg = 7;

                            break;
                    }
                    mBackgroundScaledBitmap = bgImages.get(bg);

                } else {
                    // In ambient the configured background index is used directly, whatever the
                    // page.
                    mBackgroundScaledBitmap = bgImages.get(bg);

                }
            }

            // Ambient image index 0 with premium and 3 without, cached until a config key clears
            // it.
            if (mBackgroundScaledBitmapAmbient == null) {
                int bg = 0;
                if (!configData.isUsePremium()) {
                    bg = 3;
                }

                mBackgroundScaledBitmapAmbient = bgAmbientImages.get(bg);
            }

            if (mRingScaledBitmap == null) {
                mRingScaledBitmap = ringImages.get(0);
            }

            // Only the second bitmap argument varies: with full ambient on it is the interactive
            // image for premium and the index 8 image without, otherwise it is the ambient set
            // image.
            if (configData.isFullAmbient()) {
                if (configData.isUsePremium()) {
                    BackgroundComponent.drawInCanvas(canvas, isInAmbientMode(), mBackgroundPaint, mBackgroundScaledBitmap, mBackgroundScaledBitmap, 0, 0);
                } else {
                    BackgroundComponent.drawInCanvas(canvas, isInAmbientMode(), mBackgroundPaint, mBackgroundScaledBitmap, mBackgroundScaledFreeBitmap, 0, 0);
                }

            } else {
                BackgroundComponent.drawInCanvas(canvas, isInAmbientMode(), mBackgroundPaint, mBackgroundScaledBitmap, mBackgroundScaledBitmapAmbient, 0, 0);
            }

            // Day of the week
            String dateText = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            // Day and month names follow the default locale and are upper-cased, so in an English
            // locale Sunday becomes SUNDAY and SUN.
            dateText = dateText.toUpperCase();
            String dateTextSmall = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            dateTextSmall = dateTextSmall.toUpperCase();
            // Month Name
            String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            monthName = monthName.toUpperCase();
            String monthNameShort = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            monthNameShort = monthNameShort.toUpperCase();

            int year = calendar.get(Calendar.YEAR);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and this raw number is what
            // the day component receives.
            int weekdayNo = calendar.get(Calendar.DAY_OF_WEEK);

            // Drawn first on every frame, so everything after it is painted on top; it always gets
            // the 0 to 23 hour whatever the format setting.
            hour24AnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, get24CurrentHours());
            // Day dial, battery and indicator appear only on the clock with the digital flag; the
            // indicator is drawn here only in interactive mode, because ambient draws it below
            // regardless of page.
            if (WatchOption.CLOCK.equals(configData.getViewOption()) && configData.isDigital()) {
                dayAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, weekdayNo);
                // The battery component gets both the watch level from the broadcast and the level
                // stored in the config.
                batteryAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mBattery, configData.getBatteryLevel());
                if (!isInAmbientMode())
                    watchIndicator.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType7());

            }
            // The four slot components appear only on the interactive clock without the digital
            // flag.
            if (!isInAmbientMode() && WatchOption.CLOCK.equals(configData.getViewOption()) && !configData.isDigital()) {
                placeHolderComponent.
                        drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType1());
                placeHolderComponent2.

                        drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType2());
                placeHolderComponent3.

                        drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType3());
                placeHolderComponent4.

                        drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType4());
            }
            if (isInAmbientMode()) {
                watchIndicator.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mIsRound, configData.getPlaceHolderType7());

            }
            // The additional images and ring go above the slots and below the hands and page
            // components.
            additionalImagesComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, mRingScaledBitmap);

            // Ambient always shows the clock layer whatever page is selected; interactive draws
            // the clock layer and then the page component on top of it.
            if (isInAmbientMode()) {
                setClockView(canvas, centerX, centerY, dateText, dateTextSmall, monthName, monthNameShort, year, weekdayNo);
            } else {
                switch (configData.getViewOption()) {
                    case CLOCK:

                        setClockView(canvas, centerX, centerY, dateText, dateTextSmall, monthName, monthNameShort, year, weekdayNo);
                        if (configData.isDigital()) {
                            // The seconds hand is drawn only on the clock with the digital flag,
                            // using the smooth or stepped value computed above.
                            secondAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, seconds);
                        }
                        break;
                    case PLAYER:
                        setClockView(canvas, centerX, centerY, dateText, dateTextSmall, monthName, monthNameShort, year, weekdayNo);
                        if (!isInAmbientMode()) {
                            playerComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);
                        }
                        break;
                    case STOPWATCH:
                        setClockView(canvas, centerX, centerY, dateText, dateTextSmall, monthName, monthNameShort, year, weekdayNo);
                        if (!isInAmbientMode()) {
                            // The stopwatch is centered on the surface center from
                            // onSurfaceChanged rather than on the draw bounds.
                            stopWatchComponent.drawComponent(canvas, mCenterX, mCenterY, isInAmbientMode(), watchModel, configData.isStopWatchRunning());
                        }
                        break;

                    case FORECAST:
                        setClockView(canvas, centerX, centerY, dateText, dateTextSmall, monthName, monthNameShort, year, weekdayNo);
                        if (!isInAmbientMode()) {
                            forecastComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);
                        }
                        break;
                    case STEPS:
                        setClockView(canvas, centerX, centerY, dateText, dateTextSmall, monthName, monthNameShort, year, weekdayNo);
                        if (!isInAmbientMode()) {
                            stepsComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel);
                        }
                        break;
                }
            }

            // Draw card
            if (isInAmbientMode()) {
                // In ambient the peek card area is filled with the black border paint so the face
                // does not show under the card.
                canvas.drawRect(mCardBounds, mAmbientPeekCardBorderPaint);
            }

            if (!isInAmbientMode()) {
                if (showTouchCircle) {
                    canvas.drawCircle(touchX, touchY, TOUCH_CIRCLE_RADIUS, mTouchTapPaint);
                }
                // At most one battery request per five minutes, sent only from interactive frames.
                if( ( now - lastBatteryUpdate) > TIME_TO_CHECK_PHONE_BATTERY_DATA){
                    sendToService("/rolling_battery_data");
                    lastBatteryUpdate = now;
                }
            }
            // JobTrigger decides from configData whether a weather refresh is due; this check runs
            // on every frame, ambient ones included.
            if (JobTrigger.get().shouldTriggerWeatherRequest(configData)) {
                sendToService("/rolling_update_weather_on_phone");
            }
        }

        /**
         * Interactive mode draws date, hour and minute only for the clock with the digital flag,
         * while ambient draws them unconditionally; the hour follows the 12 or 24 hour setting
         * through getFormattedCurrentHours.
         */
        private void setClockView(Canvas canvas, int centerX, int centerY, String dateText, String dateTextSmall, String monthName, String monthNameShort, int year, int weekdayNo) {
            if (!isInAmbientMode()) {
                if (WatchOption.CLOCK.equals(configData.getViewOption()) && configData.isDigital()) {
                    monthDateAndWeekDayDigitalComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, dateText, monthName, getCurrentMonthDayAsString(), year, weekdayNo);
                    hourAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, getFormattedCurrentHours(), getCurrentMinutes());
                    minuteAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, getCurrentMinutes());
                }
            } else {

                monthDateAndWeekDayDigitalComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, dateText, monthName, getCurrentMonthDayAsString(), year, weekdayNo);
                hourAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, getFormattedCurrentHours(), getCurrentMinutes());
                minuteAnalogComponent.drawComponent(canvas, centerX, centerY, isInAmbientMode(), watchModel, getCurrentMinutes());
            }
        }


        @Override
        public void onPeekCardPositionUpdate(Rect bounds) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onPeekCardPositionUpdate: " + bounds);
            }
            super.onPeekCardPositionUpdate(bounds);

            // Copies the bounds into the existing rectangle and redraws only on a real change,
            // since equal bounds would produce the same frame.
            if (!bounds.equals(mCardBounds)) {
                mCardBounds.set(bounds);
                invalidate();
            }
        }

        @Override
        public void onDestroy() {
            // Stops the frame timer so no redraw is queued after teardown.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            // The isHeld check matters because the lock is taken with a timeout and may already
            // have expired, and releasing an unheld wake lock throws.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }

            // Recycles the loaded bitmap sets before the engine goes away.
            BitmapUtil.recycleBitmaps(bgImages);
            BitmapUtil.recycleBitmaps(bgImagesSquare);
            BitmapUtil.recycleBitmaps(bgAmbientImages);
            BitmapUtil.recycleBitmaps(hourHandsInteractiveImages);
            BitmapUtil.recycleBitmaps(hourHandsAmbientImages);
            BitmapUtil.recycleBitmaps(minuteHandsInteractiveImages);
            BitmapUtil.recycleBitmaps(minuteHandsAmbientImages);
            BitmapUtil.recycleBitmaps(secondHandsInteractiveImages);
            BitmapUtil.recycleBitmaps(batteryAnalogImages);
            BitmapUtil.recycleBitmaps(batteryAnalogImagesTel);

            BitmapUtil.recycleBitmaps(placeholderImages);

            // Tells the listener service the face has stopped, mirroring the start message sent
            // from onApplyWindowInsets.
            sendToService("rolling_stop_watch_face");

            super.onDestroy();
        }

        /**
         * Starts every component in animatedComponents; callers check the animation setting first.
         */
        private void startAnimations() {
            for (IRichFaceComponent animatedComponent : animatedComponents) {
                animatedComponent.startAnimation();
            }
        }

        private void registerReceiver() {

            // Returns early when already registered, so repeated visibility events never register
            // the receivers twice.
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            DigitalRichFaceService.this.registerReceiver(mTimeZoneReceiver, filter);

            IntentFilter batfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            DigitalRichFaceService.this.registerReceiver(mBatInfoReceiver, batfilter);

        }

        private void unregisterReceiver() {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the shared flag is checked before both calls.
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            DigitalRichFaceService.this.unregisterReceiver(mTimeZoneReceiver);
            DigitalRichFaceService.this.unregisterReceiver(mBatInfoReceiver);

        }

        /**
         * Starts/stops the {@link #mUpdateTimeHandler} timer based on the state of the watch face.
         */
        private void updateTimer() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "updateTimer");
            }
            // Any pending tick is dropped first so at most one message is queued, then one is sent
            // immediately if the timer should run.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Returns whether the {@link #mUpdateTimeHandler} timer should be running. The timer should
         * only run when we're visible, in interactive mode and no touch circle is shown.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode() && !showTouchCircle;
        }

        /**
         * Created on the engine's thread, so ticks run where the drawing state lives; each tick
         * redraws and queues the next one only while the face is visible, interactive and shows no
         * highlight.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            long delayMs;
                            // Smooth seconds or a running stopwatch tick every 80 ms, about 12
                            // frames a second.
                            if (configData != null && configData.isSmoothSeconds()) {
                                delayMs = INTERACTIVE_UPDATE_FRAME_MS;
                            } else if (WatchOption.STOPWATCH.equals(configData.getViewOption()) && configData.isStopWatchRunning()) {
                                delayMs = INTERACTIVE_UPDATE_FRAME_MS;
                            } else {
                                // Otherwise ticks align to whole seconds: at a time ending in 250
                                // ms the delay is 1000 - 250 = 750 ms, so the next frame lands on
                                // the second boundary.
                                delayMs = INTERACTIVE_UPDATE_RATE_MS - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            }
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;

                }
            }
        };

        /**
         * Requests the step history every ten minutes while the watch face is visible.
         */
        final Handler mUpdateStepsTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_STEPS:
                        // The request is sent before rescheduling, so the first one goes out as
                        // soon as the face is shown.
                        sendToService("/rolling_check_steps");
                        Log.d(TAG, "Send request for steps history");
                        // Rescheduling stops on its own once hidden, and onVisibilityChanged also
                        // removes any pending message.
                        if (isVisible()) {
                            mUpdateStepsTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_STEPS, TimeUnit.MINUTES.toMillis(10));
                        }
                        break;
                }
            }

        };

        /**
         * HOUR runs from 0 to 11, so noon and midnight both give 0.
         */
        public int getCurrentHours() {
            return calendar.get(Calendar.HOUR);
        }

        /**
         * HOUR_OF_DAY runs from 0 to 23.
         */
        public int getCurrent24Hours() {
            return calendar.get(Calendar.HOUR_OF_DAY);
        }

        public int getCurrentMinutes() {
            return calendar.get(Calendar.MINUTE);
        }

        public int getCurrentSeconds() {
            return calendar.get(Calendar.SECOND);
        }


        /**
         * Pads single-digit days with a zero: day 7 gives 07 and day 21 gives 21.
         */
        public String getCurrentMonthDayAsString() {
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String dayText;
            if (day < 10) {
                dayText = "0" + day;
            } else {
                dayText = String.valueOf(day);
            }
            return dayText;
        }

        private int getFormattedCurrentHours() {
            // In 12 hour mode HOUR gives 0 at noon and midnight, which is shown as 12; so 00:30
            // shows 12 in 12 hour mode and 0 in 24 hour mode.
            int h = calendar.get(configData.isUse24hFormat() ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
            if (!configData.isUse24hFormat() && h == 0) {
                h = 12;
            }
            return h;
        }

        /**
         * Always the 0 to 23 hour, used for the 24 hour dial regardless of the format setting.
         */
        private int get24CurrentHours() {
            return calendar.get(Calendar.HOUR_OF_DAY);
        }

        private String getHourFormat() {
            if (!configData.isUse24hFormat()) {
                // AM_PM is 0 for AM and 1 for PM; in 24 hour mode a single space is returned
                // instead.
                return calendar.get(Calendar.AM_PM) == 0 ? "AM" : "PM";
            }
            return " ";
        }


        /**
         * Interactive mode uses the interactive background color for the background paint, the
         * seconds component, the seconds paint and the shortcut accent, ambient uses the ambient
         * color for the same four; the ring paint is black and the other components white in both.
         */
        private void resetColors(ConfigData configData) {

            if (!isInAmbientMode()) {
                mBackgroundPaint.setColor(configData.getBackgroundColor());
                mRingPaint.setColor(Color.BLACK);
                monthDateAndWeekDayDigitalComponent.setColor(Color.WHITE);
                smallMonthDateAndWeekDayDigitalComponent.setColor(Color.WHITE);
                secondAnalogComponent.setColor(configData.getBackgroundColor());
                mSecondPaint.setColor(configData.getBackgroundColor());
                hourAnalogComponent.setColor(Color.WHITE);
                minuteAnalogComponent.setColor(Color.WHITE);
                shortcutsComponent.setColor(Color.WHITE, configData.getBackgroundColor());
                batteryAnalogComponent.setColor(Color.WHITE);
                additionalImagesComponent.setColor(Color.WHITE);
                placeHolderComponent.setColor(Color.WHITE);
                placeHolderComponent2.setColor(Color.WHITE);
                placeHolderComponent3.setColor(Color.WHITE);
                placeHolderComponent4.setColor(Color.WHITE);

                watchIndicator.setColor(Color.WHITE);

            } else {
                mBackgroundPaint.setColor(configData.getBackgroundAmbientColor());
                mRingPaint.setColor(Color.BLACK);
                monthDateAndWeekDayDigitalComponent.setColor(Color.WHITE);
                smallMonthDateAndWeekDayDigitalComponent.setColor(Color.WHITE);
                secondAnalogComponent.setColor(configData.getBackgroundAmbientColor());
                mSecondPaint.setColor(configData.getBackgroundAmbientColor());
                hourAnalogComponent.setColor(Color.WHITE);
                minuteAnalogComponent.setColor(Color.WHITE);
                shortcutsComponent.setColor(Color.WHITE, configData.getBackgroundAmbientColor());
                batteryAnalogComponent.setColor(Color.WHITE);
                additionalImagesComponent.setColor(Color.WHITE);
                placeHolderComponent.setColor(Color.WHITE);
                placeHolderComponent2.setColor(Color.WHITE);
                placeHolderComponent3.setColor(Color.WHITE);
                placeHolderComponent4.setColor(Color.WHITE);
                watchIndicator.setColor(Color.WHITE);
            }
        }

        @Override
        public void draw(boolean immediateShowBattery) {
            // Draw callback: stores the flag for the next frame and requests that frame.
            this.immediateShowBattery = immediateShowBattery;
            invalidate();
        }

        @Override
        public void storeStepCounts(float stepCounts) {
            // Step callback: stores the count and requests a redraw.
            this.stepCount = stepCounts;
            invalidate();
        }


        private void updateConfigDataItemAndUiOnStartup(final String transferConfigData) {
            // Fetches the stored map at the given path, fills missing keys with defaults, writes
            // the completed map back to that path, then applies it; defaults are added before the
            // write so the stored item and the UI agree.
            DigitalWatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                    new DigitalWatchFaceUtil.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap startupConfig) {
                            setDefaultValuesForMissingConfigKeys(startupConfig);
                            DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, startupConfig, transferConfigData);
                            updateUiForConfigDataMap(startupConfig);

                        }
                    }, transferConfigData);
        }

        private void setDefaultValuesForMissingConfigKeys(DataMap config) {
            // Only adds keys that are absent, so values already set are kept; for example a map
            // without rolling_screen_time gets 5000, while one holding 8000 keeps 8000.
            addIntKeyIfMissing(config, "rolling_bg_interactive_color",
                    Constants.DEFAULT_BG_INTERACTIVE_COLOR_VALUE);
            addIntKeyIfMissing(config, "rolling_bg_ambient_color",
                    Constants.DEFAULT_BG_AMBIENT_COLOR_VALUE);
            addIntKeyIfMissing(config, "rolling_text_color",
                    Constants.DEFAULT_TEXT_COLOR_VALUE);
            addIntKeyIfMissing(config, "rolling_level", 0);
            addIntKeyIfMissing(config, "rolling_screen_time", 5000);
            addStringKeyIfMissing(config, "rolling_key_place_1", "0");
            addStringKeyIfMissing(config, "rolling_key_place_2", "1");
            addStringKeyIfMissing(config, "rolling_key_place_3", "2");
            addStringKeyIfMissing(config, "rolling_key_place_4", "3");
            addStringKeyIfMissing(config, "rolling_key_place_6", "0");
            addStringKeyIfMissing(config, "rolling_key_place_7", "2");
            addBooleanKeyIfMissing(config, "rolling_use_24h_format", false);
            addBooleanKeyIfMissing(config, "rolling_smooth_seconds", false);
            addBooleanKeyIfMissing(config, "rolling_full_ambient", false);
            addIntKeyIfMissing(config, "rolling_bg", 0);
            addIntKeyIfMissing(config, "rolling_missed_calls_number", 0);
            addIntKeyIfMissing(config, "rolling_unread_sms-number", 0);

            addBooleanKeyIfMissing(config, "rolling_use_animation", false);
            addBooleanKeyIfMissing(config, "rolling_use_interactive", true);
            addStringKeyIfMissing(config, "rolling_watch_hands", "0");
            addIntKeyIfMissing(config, "rolling_key_date_format", 0);
            addBooleanKeyIfMissing(config, "rolling_transparent_peek", false);
            addBooleanKeyIfMissing(config, "rolling_small_peek_card", false);
            addBooleanKeyIfMissing(config, "rolling_use_weather", true);
            addBooleanKeyIfMissing(config, "rolling_use_tap", false);
            addBooleanKeyIfMissing(config, "rolling_show_shortcuts", false);

        }

        private void addIntKeyIfMissing(DataMap config, String key, int value) {
            // containsKey is used instead of reading the value, so a stored zero, false or empty
            // entry is not mistaken for a missing one and replaced.
            if (!config.containsKey(key)) {
                config.putInt(key, value);
            }
        }

        private void addBooleanKeyIfMissing(DataMap config, String key, boolean value) {
            if (!config.containsKey(key)) {
                config.putBoolean(key, value);
            }
        }

        private void addStringKeyIfMissing(DataMap config, String key, String value) {
            if (!config.containsKey(key)) {
                config.putString(key, value);
            }
        }


        private void updateUiForConfigDataMap(final DataMap config) {
            // Applies each recognized key to configData and skips unknown ones; background keys
            // clear the cached bitmaps, style keys rebuild the watch face style, and after the
            // loop colors are reset, the face redrawn and the settings saved.
            for (String configKey : config.keySet()) {
                if (!config.containsKey(configKey)) {
                    continue;
                }
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Found watch face config key: " + configKey);
                }
                if ("rolling_key_place_1".equals(configKey)) {
                    String placeHolderType1 = config.getString(configKey);
                    configData.setPlaceHolderType1(placeHolderType1);
                }

                if ("rolling_key_place_2".equals(configKey)) {
                    String placeHolderType2 = config.getString(configKey);
                    configData.setPlaceHolderType2(placeHolderType2);
                }

                if ("rolling_key_place_3".equals(configKey)) {
                    String placeHolderType3 = config.getString(configKey);
                    configData.setPlaceHolderType3(placeHolderType3);
                }

                if ("rolling_key_place_4".equals(configKey)) {
                    String placeHolderType4 = config.getString(configKey);
                    configData.setPlaceHolderType4(placeHolderType4);
                }

                if ("rolling_key_place_7".equals(configKey)) {
                    String watchIndicator = config.getString(configKey);
                    configData.setPlaceHolderType7(watchIndicator);
                }

                // The slot 6 key feeds the watch hands setting.
                if ("rolling_key_place_6".equals(configKey)) {
                    String watchHands = config.getString(configKey);
                    configData.setWatchHands(watchHands);
                }
                // Weather arrives as JSON parsed with Gson; the update time is then recorded in
                // JobTrigger, which onDraw consults through shouldTriggerWeatherRequest.
                if ("rolling_weather_data".equals(configKey)) {
                    String weatherDataJson = config.getString(configKey);
                    Gson gson = new Gson();
                    CurrentWeatherData currentWeatherData = gson.fromJson(weatherDataJson, CurrentWeatherData.class);
                    configData.setCurrentWeatherData(currentWeatherData);
                    JobTrigger.get().setLastWeatherUpdateTimeNow();
                }
                if ("rolling_weather_refresh".equals(configKey)) {
                    // Stored directly on the public field rather than through a setter.
                    configData.weatherUpdateTime = config.getInt(configKey);
                }

                if ("rolling_use_24h_format".equals(configKey)) {
                    boolean use24format = config.getBoolean(configKey);
                    configData.setUse24hFormat(use24format);
                }

                if ("rolling_bg_interactive_color".equals(configKey)) {
                    int bgColor = config.getInt(configKey);
                    configData.setBackgroundColor(bgColor);
                }
                if ("rolling_bg_ambient_color".equals(configKey)) {
                    int bgAmbientColor = config.getInt(configKey);
                    configData.setBackgroundAmbientColor(bgAmbientColor);
                }
                if ("rolling_text_color".equals(configKey)) {
                    int textColor = config.getInt(configKey);
                    configData.setTextColor(textColor);
                }

                if ("rolling_level".equals(configKey)) {
                    int batteryLevel = config.getInt(configKey);
                    configData.setBatteryLevel(batteryLevel);
                }

                if ("rolling_screen_time".equals(configKey)) {
                    int screenTime = config.getInt(configKey);
                    configData.setScreenTime(screenTime);
                }

                if ("rolling_smooth_seconds".equals(configKey)) {
                    boolean smoothSeconds = config.getBoolean(configKey);
                    configData.setSmoothSeconds(smoothSeconds);
                }

                // Full ambient changes which bitmap onDraw passes, so both cached backgrounds are
                // cleared.
                if ("rolling_full_ambient".equals(configKey)) {
                    boolean fullAmbient = config.getBoolean(configKey);
                    configData.setFullAmbient(fullAmbient);
                    mBackgroundScaledBitmapAmbient = null;
                    mBackgroundScaledBitmap = null;

                }
                // A new background index clears both caches so the next frame loads it.
                if ("rolling_bg".equals(configKey)) {
                    int backgroundImage = config.getInt(configKey);
                    configData.setBgImage(backgroundImage);
                    mBackgroundScaledBitmap = null;
                    mBackgroundScaledBitmapAmbient = null;
                }
                if ("rolling_use_animation".equals(configKey)) {
                    boolean useAnimation = config.getBoolean(configKey);
                    configData.setUseAnimation(useAnimation);
                }

                // Premium also decides whether the system delivers taps at all, so besides
                // clearing both caches the style is rebuilt with the new tap setting.
                if ("rolling_premium".equals(configKey)) {
                    boolean usePremium = config.getBoolean(configKey);
                    mBackgroundScaledBitmap = null;
                    mBackgroundScaledBitmapAmbient = null;
                    configData.setUsePremium(usePremium);
                    builder.setAcceptsTapEvents(usePremium);
                    setWatchFaceStyle(builder.build());
                }

                if ("rolling_use_tap".equals(configKey)) {
                    boolean useTapIndicator = config.getBoolean(configKey);
                    configData.setUseTapIndicator(useTapIndicator);
                }

                if ("rolling_ok_center".equals(configKey)) {
                    boolean centerOK = config.getBoolean(configKey);
                    configData.setOkCenter(centerOK);
                    // The center flag moves the status bar and hotword indicator to the center,
                    // otherwise to the top.
                    builder.setStatusBarGravity(centerOK ? Gravity.CENTER : Gravity.TOP);
                    builder.setHotwordIndicatorGravity(centerOK ? Gravity.CENTER : Gravity.TOP);
                    setWatchFaceStyle(builder.build());
                }

                if ("rolling_transparent_peek".equals(configKey)) {
                    boolean transparentPeek = config.getBoolean(configKey);
                    configData.setTransparentPeek(transparentPeek);
                    // Peek cards become translucent or opaque, and the style is reapplied at once.
                    builder.setPeekOpacityMode(transparentPeek ? WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT : WatchFaceStyle.PEEK_OPACITY_MODE_OPAQUE);
                    setWatchFaceStyle(builder.build());
                }
                if ("rolling_small_peek_card".equals(configKey)) {
                    boolean smallPeekCard = config.getBoolean(configKey);
                    configData.setSmallPeekCard(smallPeekCard);
                    // A small peek card selects the short peek mode, otherwise the variable one.
                    builder.setCardPeekMode(smallPeekCard ? WatchFaceStyle.PEEK_MODE_SHORT : WatchFaceStyle.PEEK_MODE_VARIABLE);
                    setWatchFaceStyle(builder.build());
                }
                if ("rolling_key_date_format".equals(configKey)) {
                    int dateFormatIndex = config.getInt(configKey);
                    configData.setDateFormatSpinner(dateFormatIndex);
                }
                if ("rolling_show_shortcuts".equals(configKey)) {
                    boolean showShortcuts = config.getBoolean(configKey);
                    configData.setShowShortcuts(showShortcuts);
                }
                if ("rolling_steps_history".equals(configKey)) {
                    String jsonSteps = config.getString(configKey);
                    // A TypeToken keeps the element type of the list, which a plain ArrayList
                    // class would lose to erasure, so Gson builds StepHistory objects.
                    Type listType = new TypeToken<ArrayList<StepHistory>>() {
                    }.getType();
                    List<StepHistory> stepHistories = new Gson().fromJson(jsonSteps, listType);
                    configData.setStepHistories(stepHistories);
                }
            }
            // updateUiForKey always returns true, so every applied map redraws the face.
            if (updateUiForKey(configData)) {
                invalidate();
            }
            // Saved last so onCreate can restore the merged settings on the next start.
            PreferencesUtil.storeConfigData(DigitalRichFaceService.this, configData);
        }

        /**
         * Resets sensors and colors from the given config, then reports that a redraw is needed.
         */
        private boolean updateUiForKey(ConfigData configData) {
            resetSensors(configData);
            resetColors(configData);
            return true;
        }

        private void resetSensors(ConfigData configData) {


        }

        private void disconnectSensors() {


        }


        @Override  // DataApi.DataListener
        public void onDataChanged(DataEventBuffer dataEvents) {
            try {
                for (DataEvent dataEvent : dataEvents) {
                    // Only changed items at the config path are applied; deletions and other paths
                    // are skipped.
                    if (dataEvent.getType() != DataEvent.TYPE_CHANGED) {
                        continue;
                    }

                    DataItem dataItem = dataEvent.getDataItem();
                    if (!dataItem.getUri().getPath().equals(
                            "/rolling_config_data")) {
                        continue;
                    }

                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    DataMap config = dataMapItem.getDataMap();
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Config DataItem updated:" + config);
                    }
                    updateUiForConfigDataMap(config);
                }
            } finally {
                // The event buffer is closed in finally, as the Data API requires, even when
                // applying a map throws.
                dataEvents.close();
            }
        }

        @Override  // GoogleApiClient.ConnectionCallbacks
        public void onConnected(Bundle connectionHint) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnected: " + connectionHint);
            }
            // Registers for later data changes first, then loads the current config map once.
            Wearable.DataApi.addListener(mGoogleApiClient, Engine.this);
            updateConfigDataItemAndUiOnStartup("/rolling_config_data");

        }

        @Override  // GoogleApiClient.ConnectionCallbacks
        public void onConnectionSuspended(int cause) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionSuspended: " + cause);
            }
        }

        @Override  // GoogleApiClient.OnConnectionFailedListener
        public void onConnectionFailed(ConnectionResult result) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionFailed: " + result);
            }
        }


        /**
         * Each request is a boolean extra named by the key and set to true on an intent for
         * ConfigDataListenerService; startService delivers it to that service.
         */
        private void sendToService(String key) {
            Intent serviceIntent = new Intent(DigitalRichFaceService.this, ConfigDataListenerService.class);
            serviceIntent.putExtra(key, true);
            startService(serviceIntent);
        }

        /**
         * getLaunchIntentForPackage returns null when the package is not installed; startActivity
         * then throws, the empty catch drops it, and the tap does nothing visible.
         */
        private void openMaps() {
            try {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.apps.maps");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {
            }
        }

        /**
         * Same launch pattern as openMaps for another package; a missing package leaves the tap
         * without effect.
         */
        private void openMusic() {
            try {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.music");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {
            }
        }

        /**
         * Same launch pattern as openMaps; failures are dropped silently.
         */
        private void openTranslate() {
            try {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.apps.translate");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {
            }
        }

        /**
         * Same launch pattern as openMaps; failures are dropped silently.
         */
        private void openFlashlight() {
            try {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.clockwork.flashlight");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {
            }
        }

        /**
         * The launch intent is retargeted to one activity in the same package while keeping its
         * flags; without the package installed the null intent throws at setClassName and is
         * dropped.
         */
        private void openTimer() {
            try {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.deskclock");
                i.setClassName("com.google.android.deskclock",
                        "com.google.android.deskclock.SetTimerActivity");

                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {
            }
        }

        /**
         * Same launch pattern as openMaps; failures are dropped silently.
         */
        private void openGoogleFit() {
            try {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.apps.fitness");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Keep activity");
                }
            } catch (Exception e) {
            }
        }


        /**
         * Retargets the package's launch intent to a single activity class, as in openTimer;
         * failures are dropped silently.
         */
        private void openAgenda() {
            try {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.wearable.app");
                i.setClassName("com.google.android.wearable.app",
                        "com.google.android.clockwork.home.calendar.AgendaActivity");

                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {
            }
        }

        /**
         * Retargets the launch intent to one activity class in the given package; failures are
         * dropped silently.
         */
        private void openFindPhone() {
            try {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.gms");
                i.setClassName("com.google.android.gms",
                        "com.google.android.gms.mdm.RingMyPhoneActivity");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Map activity");
                }
            } catch (Exception e) {
            }
        }

        /**
         * Same launch pattern as openMaps; failures are dropped silently.
         */
        private void openKeep() {
            try {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.keep");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Google Keep activity");
                }
            } catch (Exception e) {
            }
        }

        /**
         * Switching the page clears the cached background so onDraw picks the page background, and
         * updateTimer restarts the tick for the new page.
         */
        private void openForecast() {
            configData.setViewOption(WatchOption.FORECAST);
            mBackgroundScaledBitmap = null;
            updateTimer();
        }

        /**
         * Same page switch as openForecast, for the steps page.
         */
        private void openSteps() {
            configData.setViewOption(WatchOption.STEPS);
            mBackgroundScaledBitmap = null;
            updateTimer();
        }

        /**
         * Same page switch, back to the clock without touching the digital flag.
         */
        private void switchToClock() {
            configData.setViewOption(WatchOption.CLOCK);
            mBackgroundScaledBitmap = null;
            updateTimer();
        }

        /**
         * Same launch pattern as openMaps, except a failure prints its stack trace.
         */
        private void openAlarm() {
            try {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.deskclock");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Alarm activity");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same page switch; the tick rate becomes 80 ms once the stopwatch reports running.
         */
        private void openStopwatch() {
            configData.setViewOption(WatchOption.STOPWATCH);
            mBackgroundScaledBitmap = null;
            updateTimer();
        }

        /**
         * Same page switch, for the player page.
         */
        private void openPlayer() {
            configData.setViewOption(WatchOption.PLAYER);
            mBackgroundScaledBitmap = null;

            updateTimer();
        }

        /**
         * Same page switch, with sensors reset for the compass page.
         */
        private void openCompass() {
            configData.setViewOption(WatchOption.COMPASS);
            mBackgroundScaledBitmap = null;
            resetSensors(configData);
            updateTimer();
        }

        /**
         * Same launch pattern as openAlarm, printing the stack trace on failure.
         */
        private void openHangout() {
            try {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage("com.google.android.talk");
                startActivity(i);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Open Alarm activity");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setLocker() {
            // Flips the lock flag and writes only that key back to the config path.
            boolean isLocked = configData.isLocked();


            if (isLocked) {
                configData.setLocked(false);
            } else {
                configData.setLocked(true);
            }


            DataMap dataMap = new DataMap();
            dataMap.putBoolean("rolling_locked", configData.isLocked());

            DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient,
                    dataMap, "/rolling_config_data");

        }

        /**
         * Returns to the clock with the digital flag set, clears the back stack, drops the cached
         * background, syncs the flag as rolling_digital to the config path and restarts the timer.
         */
        private void setDigital() {
            configData.setViewOption(WatchOption.CLOCK);
            configData.setDigital(true);
            Log.d(TAG, "set digital clock");
            mBackgroundScaledBitmap = null;
            previousSteps.clear();

            DataMap dataMap = new DataMap();
            dataMap.putBoolean("rolling_digital", true);

            DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient,
                    dataMap, "/rolling_config_data");
            updateTimer();
        }

        /**
         * Like setDigital with the flag cleared, except the back stack is kept, so a page opened
         * right after can still read it for the bottom tap.
         */
        private void setAnalog() {
            configData.setViewOption(WatchOption.CLOCK);
            configData.setDigital(false);
            Log.d(TAG, "set analog clock");
            mBackgroundScaledBitmap = null;

            DataMap dataMap = new DataMap();
            dataMap.putBoolean("rolling_digital", false);

            DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient,
                    dataMap, "/rolling_config_data");
            updateTimer();
        }


        private void setColorPallet() {

            // Advances the preset one step through 0 to 18 and back to 0, setting a background and
            // text color pair. The checks are plain ifs but compare the local copy read here, so
            // only one block runs; for example preset 5 sets the sixth pair and stores 6. An
            // out-of-range value changes nothing, yet the current color is still sent.
            int colorPreset = configData.getColorPreset();

            if (colorPreset == 0) {
                configData.setBackgroundColor(Color.parseColor("#1875D1"));
                configData.setTextColor(Color.parseColor("#FFFFFF"));
                configData.setColorPreset(1);

            }
            if (colorPreset == 1) {
                configData.setBackgroundColor(Color.parseColor("#90CAF9"));
                configData.setTextColor(Color.parseColor("#333333"));
                configData.setColorPreset(2);
            }
            if (colorPreset == 2) {
                configData.setBackgroundColor(Color.parseColor("#9575CD"));
                configData.setTextColor(Color.parseColor("#FFFFFF"));
                configData.setColorPreset(3);
            }
            if (colorPreset == 3) {
                configData.setBackgroundColor(Color.parseColor("#4527A0"));
                configData.setTextColor(Color.parseColor("#FFFFFF"));
                configData.setColorPreset(4);
            }

            if (colorPreset == 4) {
                configData.setBackgroundColor(Color.parseColor("#80CBC4"));
                configData.setTextColor(Color.parseColor("#222222"));
                configData.setColorPreset(5);
            }
            if (colorPreset == 5) {
                configData.setBackgroundColor(Color.parseColor("#00796B"));
                configData.setTextColor(Color.parseColor("#FFFFFF"));
                configData.setColorPreset(6);
            }
            if (colorPreset == 6) {
                configData.setBackgroundColor(Color.parseColor("#DCE775"));
                configData.setTextColor(Color.parseColor("#222222"));
                configData.setColorPreset(7);
            }
            if (colorPreset == 7) {
                configData.setBackgroundColor(Color.parseColor("#AFB42B"));
                configData.setTextColor(Color.parseColor("#222222"));
                configData.setColorPreset(8);
            }
            if (colorPreset == 8) {
                configData.setBackgroundColor(Color.parseColor("#FFA726"));
                configData.setTextColor(Color.parseColor("#222222"));
                configData.setColorPreset(9);
            }

            if (colorPreset == 9) {
                configData.setBackgroundColor(Color.parseColor("#EF6C00"));
                configData.setTextColor(Color.parseColor("#FFFFFF"));
                configData.setColorPreset(10);
            }

            if (colorPreset == 10) {
                configData.setBackgroundColor(Color.parseColor("#BDBDBD"));
                configData.setTextColor(Color.parseColor("#000000"));
                configData.setColorPreset(11);
            }

            if (colorPreset == 11) {
                configData.setBackgroundColor(Color.parseColor("#424242"));
                configData.setTextColor(Color.parseColor("#FFFFFF"));
                configData.setColorPreset(12);
            }

            if (colorPreset == 12) {
                configData.setBackgroundColor(Color.parseColor("#607D8B"));
                configData.setTextColor(Color.parseColor("#FFFFFF"));
                configData.setColorPreset(13);
            }
            if (colorPreset == 13) {
                configData.setBackgroundColor(Color.parseColor("#263238"));
                configData.setTextColor(Color.parseColor("#FFFFFF"));
                configData.setColorPreset(14);
            }

            if (colorPreset == 14) {
                configData.setBackgroundColor(Color.parseColor("#8D6E63"));
                configData.setTextColor(Color.parseColor("#FFFFFF"));
                configData.setColorPreset(15);
            }

            if (colorPreset == 15) {
                configData.setBackgroundColor(Color.parseColor("#4E342E"));
                configData.setTextColor(Color.parseColor("#FFFFFF"));
                configData.setColorPreset(16);
            }

            if (colorPreset == 16) {
                configData.setBackgroundColor(Color.parseColor("#F44336"));
                configData.setTextColor(Color.parseColor("#FFFFFF"));
                configData.setColorPreset(17);
            }

            if (colorPreset == 17) {
                configData.setBackgroundColor(Color.parseColor("#B71C1C"));
                configData.setTextColor(Color.parseColor("#FFFFFF"));
                configData.setColorPreset(18);
            }
            if (colorPreset == 18) {
                configData.setBackgroundColor(Color.parseColor("#64DD17"));
                configData.setTextColor(Color.parseColor("#000000"));
                configData.setColorPreset(0);
            }


            // Only the background color and preset index are synced to the config path; the text
            // color stays in the local config.
            DataMap dataMap = new DataMap();
            dataMap.putInt("rolling_bg_interactive_color", configData.getBackgroundColor());
            dataMap.putInt("rolling_color_preset", configData.getColorPreset());


            DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient,
                    dataMap, "/rolling_config_data");
        }

    }

}
