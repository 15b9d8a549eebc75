package dialogs

import android.view.View

/** Listeners shared by dialogs and panels. */
object DialogDefaults {
    /** Takes the click and does nothing, so it does not reach the views below. */
    @JvmField
    val NO_OP = View.OnClickListener { }
}
