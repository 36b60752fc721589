package com.ixmelia.richface.rolling;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.ixmelia.richface.rolling.common.manager.DigitalWatchFaceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the watch face as the Wear host does (service, engine, surface, insets,
 * visible, taps, frames on a Bitmap canvas), and starts the services the app asks for as the
 * system would.
 */
public final class WatchFaceHost {
    static final String CONFIG_PATH = "/rolling_config_data";
    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    final int size;
    final CanvasWatchFaceService.Engine engine;

    WatchFaceHost() {
        this(320);
    }

    WatchFaceHost(int size) {
        this.size = size;
        DigitalRichFaceService service = Robolectric.buildService(DigitalRichFaceService.class).create().get();
        engine = ((CanvasWatchFaceService) service).onCreateEngine();
        engine.onCreate(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, size, size);
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        engine.onVisibilityChanged(true);
        idle();
        // The system draws a visible face before any tap reaches it.
        frame();
    }

    Bitmap frame() {
        Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(frame), new Rect(0, 0, size, size));
        return frame;
    }

    void tap(int x, int y) {
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, x, y, 0L);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads, running the main looper meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Counts the pixels of the colour in the region. */
    static int count(Bitmap frame, int color, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                count += frame.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    /** Counts the nearly white pixels in the region, such as those of small anti-aliased text. */
    static int countLight(Bitmap frame, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int pixel = frame.getPixel(x, y);
                count += Color.red(pixel) > 0xC0 && Color.green(pixel) > 0xC0 && Color.blue(pixel) > 0xC0 ? 1 : 0;
            }
        }
        return count;
    }

    static int rgb(String color) {
        return Color.parseColor(color);
    }

    /** The boolean extras of the services started since the last call, in order. */
    public static List<String> startedCommands() {
        List<String> commands = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getExtras() != null) {
                commands.addAll(intent.getExtras().keySet());
            }
        }
        return commands;
    }

    /**
     * Starts each service the app asked for, as the system would: one instance per class until it
     * stops itself, until none is asked for.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = SERVICES.get(serviceClass);
                if (controller == null || controller.get().getApplication() != RuntimeEnvironment.getApplication()
                        || shadowOf(controller.get()).isStoppedBySelf()) {
                    controller = Robolectric.buildService(serviceClass, intent).create();
                    SERVICES.put(serviceClass, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The running instance of the service class that runStartedServices started last. */
    public static Service service(Class<? extends Service> serviceClass) {
        return SERVICES.get(serviceClass).get();
    }

    /** Gives the device a last known network location. */
    public static void setLastKnownLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    public static GoogleApiClient client() {
        return new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
    }

    /** The watch's config data item, or null. */
    public static DataMap configItem() {
        DataItem item = Wearable.DataApi.getDataItem(client(), Uri.parse("wear:" + CONFIG_PATH)).await().getDataItem();
        return item == null ? null : DataMapItem.fromDataItem(item).getDataMap();
    }

    static void putConfigItem(DataMap config) {
        DigitalWatchFaceUtil.putConfigDataItem(client(), config, CONFIG_PATH);
        idle();
    }
}
