package app.visualization.ar

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import ui.widgets.ResourceAwareViewHolder

/**
 * The catalog's top bar in its container [root]: the tab title, a collapsed state that hides it,
 * and a background color that follows the style ([partChooserStyle]) the holder picked.
 */
class TopBarView(root: View, val partChooserStyle: Boolean) : ResourceAwareViewHolder(root) {
    var isEnabled: Boolean
        get() = root.isEnabled
        set(value) {
            root.isEnabled = value
        }

    @ColorRes
    var backgroundRes: Int = 0
        set(value) {
            field = value
            root.setBackgroundColor(ContextCompat.getColor(context, value))
        }

    var isCollapsed: Boolean = false
        private set

    var title: CharSequence = ""
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        root.alpha = 1f
        root.visibility = if (isCollapsed) View.GONE else View.VISIBLE
    }

    override fun onDestroy() {
        root.animate().cancel()
    }

    fun setCollapsed(collapsed: Boolean) {
        isCollapsed = collapsed
        root.visibility = if (collapsed) View.GONE else View.VISIBLE
    }

    /** Shows [title]; with [animate] the bar fades in with the new text. */
    fun setTitle(title: CharSequence, animate: Boolean) {
        this.title = title
        (root as? TextView)?.text = title
        if (animate) {
            root.alpha = 0f
            root.animate().alpha(1f).setDuration(FADE_MS).start()
        }
    }

    private companion object {
        const val FADE_MS = 200L
    }
}
