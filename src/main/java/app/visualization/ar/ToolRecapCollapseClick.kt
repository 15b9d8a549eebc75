/*
 * Click handler resetting the recap controller to its list; throws if the controller is null.
 */
package app.visualization.ar

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap

class ToolRecapCollapseClick
    (private val recap: ToolRecap) : (View) -> Unit {
    override fun invoke(view: View) {
        recap.recapController!!.resetToList()
    }
}
