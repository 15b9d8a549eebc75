package app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Dimension conversions.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    /** value, given in unit (a TypedValue.COMPLEX_UNIT_* constant), in pixels for context's screen. */
    public static float toPixels(final Context context, final int unit, final float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }
}
