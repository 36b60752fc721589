package com.ixmelia.richface.rolling.start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import com.ixmelia.richface.rolling.DigitalRichFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the watch face as the Wear host would and draws one frame into target/watch-face.png.
 * Run it with: mvn -q test -Dtest=WatchFaceExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceExample {
    private static final int SIZE = 400;

    @Test
    public void drawDigitalFace() throws Exception {
        DigitalRichFaceService service = Robolectric.buildService(DigitalRichFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = ((CanvasWatchFaceService) service).onCreateEngine();
        engine.onCreate(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, SIZE, SIZE);
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        engine.onVisibilityChanged(true);
        // Lets the face connect to the data layer and apply its stored config.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(frame), new Rect(0, 0, SIZE, SIZE));
        File png = new File("target/watch-face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started DigitalRichFaceService, made its engine visible on a " + SIZE + "x" + SIZE
                + " surface and drew the digital face into " + png.getAbsolutePath());
    }
}
