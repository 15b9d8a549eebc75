/*
 * Starts the barcode camera preview for a holder. It first checks Google Play services and shows
 * their error dialog if the check fails, but it carries on either way. It then hands the
 * fragment's camera source to the preview and asks the preview to start. An IOException releases
 * that source and clears it from the fragment.
 */
package app.fragments.actions

import com.google.android.gms.common.GoogleApiAvailability
import com.talrerel.quadenix.android.activities.fragments.BarCodeFragment
import java.io.IOException

class StartCameraAction(private val fragment: BarCodeFragment) : (BarCodeFragment.BarCodeViewHolder) -> Unit {
	override fun invoke(holder: BarCodeFragment.BarCodeViewHolder) {
		val googleApiAvailability = GoogleApiAvailability.getInstance()
		val code = googleApiAvailability.isGooglePlayServicesAvailable(holder.context.applicationContext)
		// 0 means Google Play services are available
		if (code != 0) {
			val dialog = googleApiAvailability.getErrorDialog(fragment.requireActivity(), code)
			// getErrorDialog can return null, so the dialog is shown only if one was built.
			dialog?.show()
		}
		fragment.cameraSource?.let { source ->
			try {
				holder.preview.apply {
					// Re-reads the fragment's source; if null, the preview's old source gets stop()
					// and its size resets.
					val actualSource = fragment.cameraSource
					if (actualSource == null) {
						cameraSource?.stop()
						previewSize = null
					}
					cameraSource = actualSource
					actualSource?.let {
						// The flag is set before startCameraIfReady so the preview knows a start
						// was asked for.
						startRequested = true
						startCameraIfReady()
					}
				}
			} catch (e: IOException) {
				// This releases the source captured before the try, even if the fragment's field
				// has changed since.
				source.release()
				fragment.cameraSource = null
			}
		}
	}
}
