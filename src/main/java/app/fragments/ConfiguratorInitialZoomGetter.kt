/*
 * Reads the configurator initial zoom, stored as a float, and widens it to the Double this
 * function type returns.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

object ConfiguratorInitialZoomGetter : (Context) -> Double {
    override fun invoke(it: Context) = AppParameters.getCachedFloat(it, "CONFIGURATOR_INITIAL_ZOOM").toDouble()
}
