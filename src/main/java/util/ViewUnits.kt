package util

import android.content.Context
import android.util.TypedValue

/** value, given in unit (a TypedValue.COMPLEX_UNIT_* constant), in pixels for this context's screen. */
fun Context.dpToPx(unit: Int, value: Number): Float =
    TypedValue.applyDimension(unit, value.toFloat(), resources.displayMetrics)
