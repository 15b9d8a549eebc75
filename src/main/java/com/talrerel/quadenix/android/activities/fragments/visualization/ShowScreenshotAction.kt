/*
 * Shows the saved session screenshot as an overlay on the AR screen. It loads the file into the
 * overlay image, wires the close and share buttons to the fragment's pendingAction, and fades the
 * container in. It sets the shared pending flag that AnimateAndResetFlag and ClearManagerFlag
 * reset.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.visualization.ar.ArScreen
import com.bumptech.glide.Glide
import app.configurator2.AppController
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import kotlin.jvm.internal.Lambda
import app.listeners.ClickHandler
import app.listeners.OnClickDispatcher

class ShowScreenshotAction(
    private val manager: VisualizationMainFragment.PendingAction,
    private val fragment: VisualizationMainFragment,
) : Lambda<Unit>(1), (ArScreen) -> Unit {
    override fun invoke(arScreen: ArScreen) {
        val sessionFile = AppController.getChooserState().screenshot().screenshotFile
        // With no screenshot file, or a file that does not exist on disk, nothing is shown and the
        // flag keeps its previous value.
        if (sessionFile != null) {
            if (sessionFile.exists()) {

                manager.pending = true

                // Animation mode.
                val timing = AnimationMode.ANIMATE

                val closeScreenshot = fragment.pendingAction

                val screen = arScreen.screenshot
                // Glide loads the file asynchronously with ArScreen.exposureOptions applied.
                screen.imageView.set(
                    Glide.with(arScreen.context)
                        .load(sessionFile)
                        .apply(ArScreen.exposureOptions),
                )
                // Close and share both dispatch to the same pendingAction captured above.
                screen.closeButton.setOnClickListener(ClickHandler(closeScreenshot, 14))
                screen.shareButton.setOnClickListener(OnClickDispatcher(closeScreenshot, 14))

                // Animate screenshot in.
                val screenshot = ViewAnimator.create(screen.containerView, Transition2.ALPHA_IN)
                screenshot.timing = timing
                screenshot.start()
            }
        }
        // Runs on every path, including when no screenshot was shown.
        fragment.updateToolboxVisibility()
    }
}
