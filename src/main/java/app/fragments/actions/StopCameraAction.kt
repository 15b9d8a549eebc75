/*
 * Stops the preview's camera source without releasing it, and clears the preview size; when there
 * is no source, stop() is skipped.
 */
package app.fragments.actions

import com.talrerel.quadenix.android.activities.fragments.BarCodeFragment

object StopCameraAction : (BarCodeFragment.BarCodeViewHolder) -> Unit {
	override fun invoke(holder: BarCodeFragment.BarCodeViewHolder) {
		holder.preview.apply {
			cameraSource?.stop()
			previewSize = null
		}
	}
}
