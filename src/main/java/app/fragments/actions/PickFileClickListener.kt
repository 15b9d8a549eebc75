package app.fragments.actions

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.ScreenshotatorFragment

class PickFileClickListener(
	private val fragment: ScreenshotatorFragment,
	private val launchFragment: ScreenshotatorFragment
) : View.OnClickListener {
	override fun onClick(v: View) {
		fragment.withView<Unit> {
			// Any MIME type is accepted; launchFragment, not fragment, does the launch.
			launchFragment.contentLauncher.launch("*/*")
		}
	}
}
