package app.splashscreen

import android.view.View
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import com.talrerel.quadenix.android.acova.R

/**
 * A tutorial laid over a screen ([root]), shown until the user dismisses it.
 */
class TutorialView(val root: View) {

    /** Fades the tutorial out over 600 ms, hides it, then runs [onDismissed]. */
    @JvmOverloads
    fun dismiss(onDismissed: (() -> Unit)? = null) {
        ViewAnimator.create(root, Transition2.ALPHA_OUT).apply {
            duration = 600L
            hideOnEnd = true
            onEnd = onDismissed
            start()
        }
    }

    companion object {
        /** Id of the tutorial's root in the splash screen layout. */
        @JvmField
        val DEFAULT_ID = R.id.splashscreen_tutorial_container
    }
}
