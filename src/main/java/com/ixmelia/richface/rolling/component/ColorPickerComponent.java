package com.ixmelia.richface.rolling.component;

/**
 * The face parts a picked colour can be for.
 */
public enum ColorPickerComponent {
}
