package titles

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.ViewStyleHelper
import com.talrerel.quadenix.android.acova.R

/**
 * The title bar of a closable panel, laid out in [container]: its title, its subtitle line and its
 * close button (each one optional in the layout), its background and its fullscreen look. The
 * close button runs [onClose].
 */
class CloseTitleContainer(
    private val container: View,
    private val onClose: (() -> Unit)? = null
) {
    private val titleView: TextView? by lazy {
        container.findViewById<TextView>(R.id.fragment_configurator_title_text)
    }
    private val subtitleView: TextView? by lazy {
        container.findViewById<TextView>(R.id.fragment_configurator_close_title_subtitle)
    }
    private val closeView: View? by lazy {
        container.findViewById<View>(R.id.fragment_configurator_close_title_button)
    }
    private var subtitleShown = false

    /** The subtitle line starts hidden, until setSubtitle gives it a text; the close button is bound. */
    fun onCreate(savedInstanceState: Bundle?) {
        subtitleView?.visibility = View.GONE
        subtitleShown = false
        onClose?.let { close -> closeView?.setOnClickListener { close() } }
    }

    /** Unbinds the close button, so the bar keeps no reference to its screen. */
    fun destroy() {
        closeView?.setOnClickListener(null)
    }

    fun setVisible(visible: Boolean) {
        container.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setCloseVisible(visible: Boolean) {
        closeView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** With [animate], the new title fades over the old one. */
    fun setTitle(title: String?, animate: Boolean) {
        val view = titleView ?: return
        if (animate) ViewStyleHelper.setTextWithFade(view, title)
        else ViewStyleHelper.setTextWithoutAnimation(view, title)
    }

    fun setBackgroundColorRes(@ColorRes colorRes: Int) {
        container.setBackgroundColor(ContextCompat.getColor(container.context, colorRes))
    }

    /** Fullscreen, the panel is drawn under the status bar, so the title keeps clear of it. */
    fun setFullscreen(fullscreen: Boolean) {
        container.fitsSystemWindows = fullscreen
        container.requestApplyInsets()
    }

    /**
     * A null subtitle collapses the line. With [animate], the line expands or collapses and a new
     * text fades over the old one; otherwise both change at once.
     */
    fun setSubtitle(subtitle: String?, animate: Boolean) {
        val view = subtitleView ?: return
        val show = subtitle != null
        if (show) {
            if (animate) ViewStyleHelper.setTextWithFade(view, subtitle)
            else ViewStyleHelper.setTextWithoutAnimation(view, subtitle)
        }
        if (show != subtitleShown) {
            val animator = ViewAnimator.create(
                view,
                if (show) Transition2.EXPAND_HEIGHT else Transition2.COLLAPSE_HEIGHT
            )
            animator.setTiming(if (animate) AnimationMode.ANIMATE else AnimationMode.INSTANT)
            animator.start()
            subtitleShown = show
        }
    }
}
