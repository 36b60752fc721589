package com.richface.watch.lib.common;

/**
 * The watch's background images, in the order of the background spinner; getBgImage() is the
 * image's index on the watch.
 */
public enum BgImageType {
    BLUE_GREY(0),
    GREEN(1),
    PURPLE(2),
    MAROON(3),
    BLUE(4),
    BROWN(5),
    TEAL(6),
    DARK(7),
    SLATE(8);

    private final int bgImage;

    BgImageType(int bgImage) {
        this.bgImage = bgImage;
    }

    public int getBgImage() {
        return bgImage;
    }

    /**
     * The spinner position of a stored image index, the first one for an unknown index.
     */
    public static int getBgImageType(int storedBgImage) {
        for (BgImageType type : values()) {
            if (type.bgImage == storedBgImage) {
                return type.ordinal();
            }
        }
        return 0;
    }
}
