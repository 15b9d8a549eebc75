/*
 * Handles a tap that clears the screenshot tool's output. Inside the fragment's withView block it
 * dispatches the clear action to the chooser state. It then shows a short toast built from the
 * holder's context and string. Last, it has screenshotFragment refresh its tools state.
 */
package app.fragments.actions

import android.view.View
import android.widget.Toast
import app.configurator2.AppController
import app.deeplink.getHolderString
import app.ui.callback.ActionDispatcher
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.ScreenshotatorFragment

class ClearOutputClickListener(
	private val fragment: ScreenshotatorFragment,
	private val state: ScreenshotatorFragment.ScreenshotatorHolder,
	private val screenshotFragment: ScreenshotatorFragment
) : View.OnClickListener {
	override fun onClick(v: View) {
		fragment.withView<Unit> {
			AppController.getChooserState().dispatch(ActionDispatcher.Action.SCREENSHOTATOR_CLEAR_OUTPUT)
			Toast.makeText(
				state.context,
				state.getHolderString(R.string.tools_output_cleared),
				Toast.LENGTH_SHORT
			).show()
			// This comes after the dispatch and the toast, inside the same withView block.
			screenshotFragment.updateToolsState()
		}
	}
}
