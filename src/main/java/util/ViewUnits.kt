package util

import android.content.Context
import android.util.TypedValue
import androidx.core.view.doOnLayout

/** value, given in unit (a TypedValue.COMPLEX_UNIT_* constant), in pixels for this context's screen. */
fun Context.dpToPx(unit: Int, value: Number): Float =
    TypedValue.applyDimension(unit, value.toFloat(), resources.displayMetrics)

/** Runs action once view has been laid out: at once when it already is. Nothing happens for a null view. */
fun doOnLaidOut(view: android.view.View?, action: () -> Unit) {
    view?.doOnLayout { action() }
}
