/*
 * Stores a Double as the configurator initial zoom float; the narrowing drops any precision beyond
 * Float.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

object ConfiguratorInitialZoomSetter : (Context, Double) -> Unit {
    override fun invoke(context: Context, value: Double) {
        AppParameters.setFloatParameter(context, "CONFIGURATOR_INITIAL_ZOOM", value.toFloat())
    }
}
