package com.ixmelia.richface.rolling.start;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import com.google.android.gms.wearable.DataMap;
import com.ixmelia.richface.rolling.DigitalRichFaceService;
import com.ixmelia.richface.rolling.WatchFaceHost;
import com.ixmelia.richface.rolling.service.DataListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the watch face as the Wear host would, with the phone's services in the same process as
 * the system and Play services would run them, and draws one frame into target/watch-face.png.
 * Run it with: mvn -q test -Dtest=WatchFaceExample (start stubs/server/WebServices.java first for
 * the weather).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceExample {
    private static final int SIZE = 400;

    @Test
    public void drawDigitalFace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device: its battery state and a last known location (Berlin).
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        WatchFaceHost.setLastKnownLocation(52.52, 13.405);
        // Play services runs the phone's data layer listener.
        Robolectric.buildService(DataListenerService.class).create();

        DigitalRichFaceService service = Robolectric.buildService(DigitalRichFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = ((CanvasWatchFaceService) service).onCreateEngine();
        engine.onCreate(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, SIZE, SIZE);
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        engine.onVisibilityChanged(true);
        Bitmap frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(frame), new Rect(0, 0, SIZE, SIZE));
        // The system starts the services the app asks for, while the answers come back.
        for (int i = 0; i < 30; i++) {
            WatchFaceHost.runStartedServices();
            Thread.sleep(100);
        }
        DataMap config = WatchFaceHost.configItem();

        engine.onDraw(new Canvas(frame), new Rect(0, 0, SIZE, SIZE));
        File png = new File("target/watch-face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started DigitalRichFaceService on a " + SIZE + "x" + SIZE + " surface with the phone's DataListenerService "
                + "and the services they asked for; the phone's battery reached the face at " + config.getInt("rolling_level") + "%, the weather "
                + (config.containsKey("rolling_weather_data") ? config.getString("rolling_weather_data") : "did not come (is WebServices.java running?)")
                + "; drew the digital face into " + png.getAbsolutePath());
    }
}
