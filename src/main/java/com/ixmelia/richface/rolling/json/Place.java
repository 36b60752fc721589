package com.ixmelia.richface.rolling.json;

/**
 * A place found by the place search, with its coordinates.
 */
public class Place {
    public String name;
    public double lat;
    public double lon;

    @Override
    public String toString() {
        return name;
    }
}
