/*
 * Dispatches the same tools-opening action as OpenToolsClickListener, inside the fragment's
 * withView block, and ignores the clicked view.
 */
package app.fragments.actions

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher
import com.talrerel.quadenix.android.activities.fragments.ScreenshotatorFragment

class OpenToolsTrackingClickListener(private val fragment: ScreenshotatorFragment) : View.OnClickListener {
	override fun onClick(v: View) {
		fragment.withView<Unit> {
			AppController.getChooserState().dispatch(ActionDispatcher.Action.SCREENSHOTATOR_TOOLS_OPENING)
		}
	}
}
