package util

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.core.view.ViewCompat

/** value, given in unit (a TypedValue.COMPLEX_UNIT_* constant), in pixels for this context's screen. */
fun Context.dpToPx(unit: Int, value: Number): Float =
    TypedValue.applyDimension(unit, value.toFloat(), resources.displayMetrics)

/** Runs action once view has been laid out: at once when it already is. Nothing happens for a null view. */
fun doOnLaidOut(view: View?, action: () -> Unit) {
    if (view == null) return
    if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
        action()
        return
    }
    view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
        ) {
            v.removeOnLayoutChangeListener(this)
            action()
        }
    })
}
