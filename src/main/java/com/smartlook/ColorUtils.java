/*
 * Static helpers for packed integer colours, built on Color channel extraction. They choose a
 * contrasting text colour, format hex, blend two colours linearly and average a pixel array.
 */
package com.smartlook;

import android.graphics.Color;

public final class ColorUtils {
    /**
     * Perceived brightness weights red, green and blue 299/587/114 per thousand; bright colours
     * get black, dark ones white. Pure red gives 76, so white.
     */
    public static final int contrastingTextColor(int color) {
        // The 128 threshold is inclusive. A grey of 128 on every channel gives exactly 128 and
        // gets black.
        return (((Color.red(color) * 299) + (Color.green(color) * 587)) + (Color.blue(color) * 114)) / 1000 >= 128 ? Color.BLACK : Color.WHITE;
    }

    public static final String toHexString(int color) {
        // Always eight hex digits with alpha first: opaque green prints #FF00FF00.
        return String.format("#%08X", color);
    }

    public static final int blendColors(int first, int second, float ratio) {
        // ratio weights first and 1 - ratio weights second; alpha is forced to 255. Red 200 and
        // 100 at 0.25 give 125.
        return Color.argb(255, (int) ((Color.red(first) * ratio) + (Color.red(second) * (1.0f - ratio))), (int) ((Color.green(first) * ratio) + (Color.green(second) * (1.0f - ratio))), (int) ((Color.blue(first) * ratio) + (Color.blue(second) * (1.0f - ratio))));
    }

    public static final Integer averageColor(int[] colors) {
        int count = 0;
        int blue = 0;
        int red = 0;
        int green = 0;
        // Two opaque pixels with red 10 and 15 give red 25 / 2 = 12. Each sum grows by at most 255
        // per pixel, so it stays within int for up to about 8.4 million opaque pixels.
        for (int color : colors) {
            // Fully transparent pixels are left out of the average
            if (Color.alpha(color) != 0) {
                red += Color.red(color);
                green += Color.green(color);
                blue += Color.blue(color);
                count++;
            }
        }
        // An empty array or all-transparent pixels give null instead of dividing by zero.
        if (count == 0) {
            // Returning Integer instead of int is what makes this null possible.
            return null;
        }
        // Integer division truncates each channel, and the result is opaque.
        return Color.rgb(red / count, green / count, blue / count);
    }

    // Falls back to an even 0.5 mix when bit 2 of the mask marks the ratio as omitted
    public static int blendColors(int first, int second, float ratio, int mask, Object marker) {
        // Other bits of mask are ignored. Masks 2 and 3 force 0.5, while mask 1 keeps the given
        // ratio.
        if ((mask & 2) != 0) {
            ratio = 0.5f;
        }
        return blendColors(first, second, ratio);
    }
}
