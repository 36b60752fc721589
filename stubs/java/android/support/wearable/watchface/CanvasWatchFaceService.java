/*
 * Stand-in for the Wear OS watch-face framework (Wearable Support Library): a plain Service whose
 * engine the host drives. The host (the start example, the tests) calls the engine's callbacks in
 * the order the system would and takes a frame by calling onDraw on a Bitmap canvas.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    public abstract Engine onCreateEngine();

    public class Engine {
        private boolean visible;
        private boolean inAmbientMode;
        private WatchFaceStyle watchFaceStyle;

        public void onCreate(SurfaceHolder holder) {
        }

        public void onDestroy() {
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.inAmbientMode = inAmbientMode;
        }

        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        public void onPeekCardPositionUpdate(Rect rect) {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /**
         * Asks the host for a frame. The host here draws whenever it chooses, so there is nothing
         * to schedule.
         */
        public void invalidate() {
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isInAmbientMode() {
            return inAmbientMode;
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            this.watchFaceStyle = watchFaceStyle;
        }

        /** The style the face set last, as the system would apply it. */
        public WatchFaceStyle getWatchFaceStyle() {
            return watchFaceStyle;
        }
    }
}
