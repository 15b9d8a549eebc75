package app.fragments.actions

import com.talrerel.quadenix.android.activities.fragments.BarCodeFragment

object ReleaseCameraAction : (BarCodeFragment.BarCodeViewHolder) -> Unit {
	override fun invoke(holder: BarCodeFragment.BarCodeViewHolder) {
		holder.preview.cameraSource?.release()
		// Nulled after release() so later actions find no source on this preview.
		holder.preview.cameraSource = null
	}
}
