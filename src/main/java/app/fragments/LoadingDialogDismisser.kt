package app.fragments

import android.view.View
import app.configuration.DialogManager.DialogType
import app.dialog.BaseDialogFragment
import com.talrerel.quadenix.android.acova.R
import app.settings.AppParameters

/**
 * Hides the displayed waiting dialog of the given [DialogType].
 * @property screen The associated [HomeScreen].
 * @property dialogType The type of displayed dialog.
 */
class LoadingDialogDismisser(
    private val screen: HomeScreen, private val dialogType: DialogType
) : () -> Unit {
    override fun invoke() {
        val controller = screen.overlayController
        // Throws if the screen is no longer attached to an activity.
        val activity = screen.activity!!
        var dialogType = dialogType

        // With ARCore available, the AR-help variant is handled as plain LOADING, so the normal
        // waiting dialog is dismissed.
        if (dialogType == DialogType.LOADING_WITH_AR_HELP
            && AppParameters.getCachedBoolean(
                activity,
                "IS_AR_CORE_AVAILABLE"
            )
        ) {
            dialogType = DialogType.LOADING
        }
        if (dialogType == DialogType.LOADING_WITH_AR_HELP) {
            val rootView: View? = controller.viewHolder.container
            val loadingImage: View? =
                rootView?.findViewById(R.id.fragment_visualization_help_ar_loadingimage)
            // Nothing is posted when the view is not found.
            loadingImage?.post(androidx.window.embedding.PostedAction(rootView, loadingImage, 11))
        } else {
            // The tag comes from the resolved type, so the override above decides which dialog is
            // looked up; finding none leaves nothing to dismiss.
            val waitingDialogFragment: BaseDialogFragment? =
                activity.supportFragmentManager.findFragmentByTag(
                    controller.waitingDialogTag(dialogType)
                ) as BaseDialogFragment?
            if (waitingDialogFragment != null) {
                if (waitingDialogFragment.isResumed())
                // Once the state is saved, only the state loss variant may dismiss without throwing.
                    waitingDialogFragment.dismiss()
                else waitingDialogFragment.dismissAllowingStateLoss()
            }
        }
    }
}
