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
 * The title bar of a closable panel, laid out in [container]: its background, its fullscreen
 * look and its subtitle line.
 */
class CloseTitleContainer(private val container: View) {
    private val subtitleView: TextView by lazy {
        container.findViewById<TextView>(R.id.fragment_configurator_close_title_subtitle)
    }
    private var subtitleShown = false

    /** The subtitle line starts hidden, until setSubtitle gives it a text. */
    fun onCreate(savedInstanceState: Bundle?) {
        subtitleView.visibility = View.GONE
        subtitleShown = false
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
        val show = subtitle != null
        if (show) {
            if (animate) ViewStyleHelper.setTextWithFade(subtitleView, subtitle)
            else ViewStyleHelper.setTextWithoutAnimation(subtitleView, subtitle)
        }
        if (show != subtitleShown) {
            val animator = ViewAnimator.create(
                subtitleView,
                if (show) Transition2.EXPAND_HEIGHT else Transition2.COLLAPSE_HEIGHT
            )
            animator.setTiming(if (animate) AnimationMode.ANIMATE else AnimationMode.INSTANT)
            animator.start()
            subtitleShown = show
        }
    }
}
