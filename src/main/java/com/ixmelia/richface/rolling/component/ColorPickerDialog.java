package com.ixmelia.richface.rolling.component;

/**
 * Picks a colour for a part of the face.
 */
public class ColorPickerDialog {

    public interface OnSelectColorPickerListener {
        void onSelectColorPicker(int colorId, ColorPickerComponent colorPickerComponent);
    }
}
