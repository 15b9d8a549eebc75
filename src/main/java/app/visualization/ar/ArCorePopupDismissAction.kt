/*
 * Dialog button callback that sets the boolean app parameter AR_CORE_COMPATIBILITY_POPUP to true,
 * whichever dialog or button triggered it.
 */
package app.visualization.ar

import android.content.DialogInterface
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import app.settings.AppParameters

internal class ArCorePopupDismissAction(private val fragment: VisualizationMainFragment) : (DialogInterface, Int) -> Unit {
  override fun invoke(dialog: DialogInterface, button: Int) {
    // requireContext throws if the fragment is not attached.
    val context = fragment.requireContext()
    AppParameters.setBooleanParameter(context, "AR_CORE_COMPATIBILITY_POPUP", true)
  }
}
