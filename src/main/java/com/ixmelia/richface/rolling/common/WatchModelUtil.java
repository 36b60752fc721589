package com.ixmelia.richface.rolling.common;

import android.content.Context;

import com.ixmelia.richface.rolling.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The face is laid out in a 320 by 320 unit design. Positions are offsets from the centre in
 * those units, read from res/raw/watch_positions; the watch model scales them to the surface.
 */
public final class WatchModelUtil {
    private static final float DESIGN_SIZE = 320f;
    private static final Map<String, TranslatePosition> POSITIONS = new HashMap<>();

    private WatchModelUtil() {
    }

    public static void init(Context context) {
        Properties positions = new Properties();
        try (InputStream in = context.getResources().openRawResource(R.raw.watch_positions)) {
            positions.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the watch positions", e);
        }
        for (String key : positions.stringPropertyNames()) {
            String[] offset = positions.getProperty(key).split(",");
            POSITIONS.put(key, new TranslatePosition(Float.parseFloat(offset[0].trim()), Float.parseFloat(offset[1].trim())));
        }
    }

    /**
     * For example a 400 by 400 surface gives modX = modY = 1.25.
     */
    public static WatchModel getWatchModel(int width, int height, boolean isRound) {
        return new WatchModel(width / DESIGN_SIZE, height / DESIGN_SIZE);
    }

    public static TranslatePosition getPosition(WatchModel watchModel, String key) {
        return POSITIONS.get(key);
    }
}
