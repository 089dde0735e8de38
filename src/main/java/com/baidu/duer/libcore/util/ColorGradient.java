/*
 * Linearly interpolates between two colours given as {alpha, red, green, blue} integer arrays
 * across a fixed number of steps.
 */
package com.baidu.duer.libcore.util;

import android.graphics.Color;

/**
 * 颜色渐变生成
 */
public class ColorGradient {

    private int steps;

    private int[] startColors;

    private int[] endColors;

    public ColorGradient(int[] startColors, int[] endColors, int steps) {
        this.startColors = startColors;
        this.endColors = endColors;
        this.steps = steps;
    }

    public int getInterpolatedColor(int num) {
        int[] interResult = new int[4];
        for (int i = 0; i < endColors.length; i++) {
            // Example: alpha from 0 to 255 over 10 steps at num 5 gives 127.5, truncated to 127.
            // Both arrays are expected to hold four entries.
            interResult[i] = (int) (startColors[i]
                    + (endColors[i] - startColors[i]) * 1.0 / steps * num);
        }
        return Color.argb(interResult[0], interResult[1], interResult[2], interResult[3]);
    }
}
