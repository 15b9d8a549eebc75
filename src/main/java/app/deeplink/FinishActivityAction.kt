/*
 * Zero-argument callback that finishes the wrapped activity when invoked.
 */
package app.deeplink

import androidx.fragment.app.FragmentActivity

class FinishActivityAction(
    private val activity: FragmentActivity
) : () -> Unit {
    override operator fun invoke() {
        activity.finish()
    }
}
