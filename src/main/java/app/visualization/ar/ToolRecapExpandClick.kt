/*
 * Click handler showing details of the recap controller's current configuration; throws if the
 * controller or configuration is null.
 */
package app.visualization.ar

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap

class ToolRecapExpandClick
    (private val recap: ToolRecap) : (View) -> Unit {
    override fun invoke(view: View) {
        recap.recapController!!.run { showDetails(configuration!!) }
    }
}
