/*
 * Returns the index of the dimension-mode option loaded for the given context.
 */
package app.fragments

import android.content.Context
import app.screenshot.modes.DimensionModeSettings

internal object ContextSettingsGetter : (Context) -> Int {

    override fun invoke(context: Context) = DimensionModeSettings.loadOption(context).index
}
