/*
 * Creates a ProjectCreationDialog with newInstance for the current project held by AppController.
 * It registers the recap fragment as the listener and shows the dialog under the tag
 * ToolRecapDialogCreationProject.
 */
package app.visualization.ar

import androidx.fragment.app.FragmentManager
import app.configurator2.AppController
import app.dialog.ProjectCreationDialog
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap

internal class ShowProjectCreationDialog(private val recap: ToolRecap) : (ToolRecap.RecapViewHolder, FragmentManager) -> Unit {
  override fun invoke(holder: ToolRecap.RecapViewHolder, fm: FragmentManager) {
    // requireContext throws if the recap fragment is not attached.
    val context = recap.requireContext()
    val project = AppController.getInstance().data().projectState.project
    val dialog = ProjectCreationDialog.newInstance(context, project)
    dialog.setListener(recap)
    dialog.show(fm, "ToolRecapDialogCreationProject")
  }
}
