package units

import android.content.Context
import android.util.TypedValue

/**
 * Converts value, given in the TypedValue unit (1 is dip), to pixels with this context's display
 * metrics; at density 2.0, 6 dip gives 12.
 */
fun Context.dpToPx(unit: Int, value: Number): Float =
    TypedValue.applyDimension(unit, value.toFloat(), resources.displayMetrics)
