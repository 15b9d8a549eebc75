/*
 * Opens ProjectCreationDialog set up for editing the current project. Its arguments give
 * non-destructive mode, an edit title, a save button and the project itself. Options are shown,
 * the recap fragment acts as both the listener and the secondary listener, and the dialog uses the
 * tag ToolRecapDialogEditionProject.
 */
package app.visualization.ar

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.configurator2.AppController
import app.deeplink.getFlavorString
import app.dialog.ProjectCreationDialog
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap

internal class ShowProjectEditionDialog(private val recap: ToolRecap) : (ToolRecap.RecapViewHolder, FragmentManager) -> Unit {
  override fun invoke(holder: ToolRecap.RecapViewHolder, fm: FragmentManager) {
    val context = recap.requireContext()
    val project = AppController.getInstance().data().projectState.project
    val dialog = ProjectCreationDialog()
    // The values go into fragment arguments before show, so the dialog finds them again if the
    // system recreates it.
    dialog.arguments = Bundle().apply {
      putBoolean("DestructiveModeKey", false)
      putString("TitleKey", context.getFlavorString(R.string.edit))
      putString("PositiveTextKey", context.getFlavorString(R.string.save))
      putSerializable("PROJECT_CREATION_PROJECT_KEY", project)
    }
    dialog.showOptions = true
    dialog.setListener(recap)
    dialog.secondaryListener = recap
    dialog.show(fm, "ToolRecapDialogEditionProject")
  }
}
