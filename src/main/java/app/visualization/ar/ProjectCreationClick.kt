package app.visualization.ar

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap

/**
 * The recap's project button outside edition: opens the project creation dialog over the recap.
 */
internal class ProjectCreationClick(private val recap: ToolRecap) : (View) -> Unit {
    override fun invoke(view: View) {
        recap.childFragmentOperation { fm ->
            ShowProjectCreationDialog(recap)(this as ToolRecap.RecapViewHolder, fm)
        }
    }
}
