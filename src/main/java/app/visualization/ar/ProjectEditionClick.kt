package app.visualization.ar

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap

/**
 * The recap's project button in edition: opens the project edition dialog over the recap.
 */
internal class ProjectEditionClick(private val recap: ToolRecap) : (View) -> Unit {
    override fun invoke(view: View) {
        recap.childFragmentOperation { fm ->
            ShowProjectEditionDialog(recap)(this as ToolRecap.RecapViewHolder, fm)
        }
    }
}
