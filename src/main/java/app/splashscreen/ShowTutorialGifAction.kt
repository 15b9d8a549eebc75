/*
 * Loads the tutorial gif from the app assets into the tutorial image and fades the tutorial in. It
 * does nothing once the tutorial is dismissed or when no image view exists.
 */
package app.splashscreen

import android.net.Uri
import com.bumptech.glide.Glide

class ShowTutorialGifAction(
    private val owner: TutorialController,
) : () -> Unit {
    override fun invoke() {
        if (!owner.tutorialDismissed) {
            owner.viewHolder?.imageView?.let {
                val activity = owner.splashScreen
                Glide.with(activity).load(Uri.parse("file:///android_asset/tuto_splashscreen.gif")).into(it)
                owner.animateTutorial()
            }
        }
    }
}
