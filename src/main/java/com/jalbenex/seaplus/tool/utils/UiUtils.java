/*
 * Converts density-independent and scale-independent sizes to pixels, using the display metrics of
 * the given context's resources.
 */
package com.jalbenex.seaplus.tool.utils;

import android.content.Context;
import android.util.TypedValue;

public class UiUtils {

    public static float convertDpToPixel(Context context, int dp) {
        return applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static float getSPToPixel(Context context, int sp) {
        return applyDimension(context, TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Takes a TypedValue unit constant; for example, dp 5 with unit DIP on a screen of density 2.0
     * gives 10.0 pixels.
     */
    public static final float applyDimension(Context context, int unit, int value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }
}
