/*
 * Click listener that ignores the clicked view and, inside the fragment's withView block,
 * dispatches the export-all-models action to the chooser state.
 */
package app.fragments.actions

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher
import com.talrerel.quadenix.android.activities.fragments.ScreenshotatorFragment

class ExportModelsAllClickListener(private val fragment: ScreenshotatorFragment) : View.OnClickListener {
	override fun onClick(v: View) {
		fragment.withView<Unit> {
			AppController.getChooserState().dispatch(ActionDispatcher.Action.SCREENSHOTATOR_EXPORT_MODELS_ALL)
		}
	}
}
