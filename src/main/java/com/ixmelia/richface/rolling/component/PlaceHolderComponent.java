package com.ixmelia.richface.rolling.component;

import android.graphics.Typeface;
import android.util.SparseArray;

import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.WatchModelUtil;

/**
 * A module of the analog view. It draws like the watch indicator, at the place its position
 * names: "0" left, "1" right, "2" top, "3" bottom.
 */
public class PlaceHolderComponent extends WatchIndicatorComponent {
    private final String positionKey;

    public PlaceHolderComponent(ConfigData configData, Typeface baseTypeFace, SparseArray placeholderimages, boolean ambientMode,
                                String position, SparseArray weatherIcons) {
        super(configData, baseTypeFace, placeholderimages, ambientMode, position, weatherIcons);
        this.positionKey = position;
    }

    @Override
    protected void loadPositions() {
        placeHolderPos = WatchModelUtil.getPosition(getWatchModel(), positionKey);
    }
}
