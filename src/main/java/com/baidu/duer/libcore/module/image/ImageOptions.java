/*
 * Value object of width, height, placeholder resource id and type, whose equality and hash cover
 * all four ints, so equal options can serve as map keys.
 */
package com.baidu.duer.libcore.module.image;

public class ImageOptions {

    private int width;

    private int height;

    private int placeholderResId;

    private int type;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ImageOptions options = (ImageOptions) o;

        return width == options.width
                && height == options.height
                && placeholderResId == options.placeholderResId
                && type == options.type;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash: for width 1, height 2 and zeros elsewhere it yields
        // ((1*31+2)*31+0)*31+0 = 31713.
        int result = width;
        result = 31 * result + height;
        result = 31 * result + placeholderResId;
        result = 31 * result + type;
        return result;
    }
}
