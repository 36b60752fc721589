/*
 * Stand-in for the Wear OS watch-face framework (Wearable Support Library): the style a face asks
 * the system for. The builder keeps every value it is given.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.os.Bundle;

public class WatchFaceStyle {
    public static final int PEEK_MODE_VARIABLE = 0;
    public static final int PEEK_MODE_SHORT = 1;
    public static final int PEEK_OPACITY_MODE_OPAQUE = 0;
    public static final int PEEK_OPACITY_MODE_TRANSLUCENT = 1;

    private final Bundle values;

    private WatchFaceStyle(Bundle values) {
        this.values = values;
    }

    public boolean getAcceptsTapEvents() {
        return values.getBoolean("acceptsTapEvents");
    }

    public int getCardPeekMode() {
        return values.getInt("cardPeekMode");
    }

    public int getPeekOpacityMode() {
        return values.getInt("peekOpacityMode");
    }

    public int getStatusBarGravity() {
        return values.getInt("statusBarGravity");
    }

    public int getHotwordIndicatorGravity() {
        return values.getInt("hotwordIndicatorGravity");
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        /**
         * The service argument is ignored here, so the style records no component, while the
         * library's builder takes the watch face's component from the service it is given.
         */
        public Builder(Service service) {
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            values.putBoolean("acceptsTapEvents", acceptsTapEvents);
            return this;
        }

        public Builder setCardPeekMode(int mode) {
            values.putInt("cardPeekMode", mode);
            return this;
        }

        public Builder setAmbientPeekMode(int mode) {
            values.putInt("ambientPeekMode", mode);
            return this;
        }

        public Builder setPeekOpacityMode(int mode) {
            values.putInt("peekOpacityMode", mode);
            return this;
        }

        public Builder setCardProgressMode(int mode) {
            values.putInt("cardProgressMode", mode);
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            values.putInt("backgroundVisibility", visibility);
            return this;
        }

        public Builder setViewProtection(int viewProtection) {
            values.putInt("viewProtection", viewProtection);
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            values.putInt("hotwordIndicatorGravity", gravity);
            return this;
        }

        public Builder setStatusBarGravity(int gravity) {
            values.putInt("statusBarGravity", gravity);
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            values.putBoolean("showSystemUiTime", showSystemUiTime);
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(new Bundle(values));
        }
    }
}
