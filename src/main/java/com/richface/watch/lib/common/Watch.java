package com.richface.watch.lib.common;

/**
 * A watch face of the vendor's catalogue.
 */
public class Watch {
    public String name;
    public String description;
}
