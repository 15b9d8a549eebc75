package app.splashscreen

import android.view.View
import androidx.fragment.app.Fragment

/**
 * The splash panel shown over a screen; its click (OnClickDispatcher case 18) shows it again.
 */
class SplashFragment : Fragment() {
    fun show() {
        view?.visibility = View.VISIBLE
    }
}
