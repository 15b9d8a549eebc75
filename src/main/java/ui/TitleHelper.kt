package ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

/**
 * A screen's title line: its text, shown with or without a fade, and hidden where the menu is not
 * at the bottom (the side menu names the screen there).
 */
class TitleHelper(private val view: TextView) {

    fun setTitle(title: CharSequence, animate: Boolean) {
        view.text = title
        if (animate) {
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(FADE_MS).start()
        } else {
            view.alpha = 1f
        }
    }

    fun setMenu(menuBottomUi: Boolean) {
        view.visibility = if (menuBottomUi) View.VISIBLE else View.GONE
    }

    /** A recreated view starts fully shown; only setTitle fades it in. */
    @Suppress("UNUSED_PARAMETER")
    fun onCreate(bundle: Bundle?) {
        view.alpha = 1f
    }

    fun onDestroyView() {
        view.animate().cancel()
    }

    private companion object {
        const val FADE_MS = 200L
    }
}
