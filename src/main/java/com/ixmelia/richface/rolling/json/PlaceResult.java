package com.ixmelia.richface.rolling.json;

import java.util.List;

/**
 * The answer of the place search.
 */
public class PlaceResult {
    public List<Place> place;
}
