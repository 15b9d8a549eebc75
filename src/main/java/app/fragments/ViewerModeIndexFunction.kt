/*
 * Turns the stored visualization mode into an index. VIEWER gives 2 when keepViewer is set and 1
 * otherwise, AR gives 1, and any other mode gives 0.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

class ViewerModeIndexFunction(pKeepViewer: Boolean) :
    Function1<Context, Int> {
    private val keepViewer: Boolean

    init {
        keepViewer = pKeepViewer
    }

    override fun invoke(context: Context): Int {
        return when (AppParameters.helpers.getVisualizationMode(context)) {
            Mode3d.VIEWER -> {
                // With keepViewer false, VIEWER shares index 1 with AR.
                if (keepViewer) 2 else 1
            }

            Mode3d.AR -> 1
            else -> 0
        }
    }
}
