/*
 * Finishes visualization setup against an ArScreen. It initializes the fragment without animation,
 * adds or removes the camera child fragment according to the 3D mode, and runs any queued view
 * action. It then schedules a follow-up action. StartVisualizationTransition passes this to
 * fragment.withView.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.os.Bundle
import android.view.View
import androidx.window.embedding.PostedAction
import app.visualization.ar.ArScreen
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import app.configurator2.AppController
import app.deeplink.AnimationMode
import kotlin.jvm.internal.Lambda

class FinishVisualizationTransition(
    private val fragment: VisualizationMainFragment,
    private val arguments: Bundle?,
    private val view: View,
) : Lambda<Unit>(1), (ArScreen) -> Unit {
    override fun invoke(arScreen: ArScreen) {
        fragment.initializeView(arguments, AnimationMode.INSTANT)
        // Throws if AppController.instance is null; WHITEPAGE_CAMERA is the only mode that adds
        // the camera fragment.
        if (AppController.instance!!.data().mode3d === Mode3d.WHITEPAGE_CAMERA) {
            fragment.childFragmentOperation(block = AddCameraFragment)
        } else {
            fragment.childFragmentOperation(block = RemoveCameraFragment)
        }

        // The queued action is nulled right after running, so each queued action fires at most
        // once.
        with(fragment) { pendingViewAction?.invoke(arScreen); pendingViewAction = null }

        with(view) {
            // The delay is the platform long-animation duration read from resources, in
            // milliseconds.
            postDelayed(
                PostedAction(arguments, fragment, 14),
                (arScreen.resources.getInteger(android.R.integer.config_longAnimTime).toLong()),
            )
        }
    }
}
