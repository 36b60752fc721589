/*
 * Stand-in for the Wear OS watch-face framework (Wearable Support Library): the constants a face
 * reads. The host that runs a face is not rebuilt here; see CanvasWatchFaceService.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WatchFaceService extends Service {
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;
    public static final int INTERRUPTION_FILTER_NONE = 3;
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
