/*
 * Holds the splash screen tutorial's view holder and state flags, and runs its fade animations.
 * The action classes read viewHolder, splashScreen and tutorialDismissed and call animateTutorial
 * or fadeOut. Both methods do nothing while viewHolder or its root is null.
 */
package app.splashscreen

import android.view.View
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import ui.widgets.ResourceAwareViewHolder

class TutorialController(internal val splashScreen: SplashScreenActivity) {
    internal var viewHolder: TutorialViewHolder? = null
    internal var tutorialShown = false
    /** Whether the assets hold the splash screen's tutorial gif. */
    internal var hasTutorial = false
    var tutorialDismissed = false

    /**
     * Sets the root to transparent at once and then fades it in over 600 ms, so the fade-in always
     * starts from invisible.
     */
    internal fun animateTutorial() {
        viewHolder?.root?.let {
            ViewAnimator.create(it, Transition2.ALPHA_OUT).apply {
                setTiming(AnimationMode.INSTANT)
                start()
            }
            ViewAnimator.create(it, Transition2.ALPHA_IN).apply {
                duration = 600L
                start()
            }
        }
    }

    fun fadeOut() {
        viewHolder?.root?.let {
            ViewAnimator.create(it, Transition2.ALPHA_OUT).apply {
                duration = 600L
                start()
            }
        }
    }

    /**
     * Finds the image and the skip button lazily on first access, and casts the image to
     * TalrerelImageView.
     */
    class TutorialViewHolder(view: View) : ResourceAwareViewHolder(view) {
        val imageView: TalrerelImageView? by lazy {
            findView<View>(R.id.splashscreen_tutorial_image) as TalrerelImageView?
        }
        val skipButton: View? by lazy {
            findView(R.id.splashscreen_tutorial_skip)
        }
    }
}
