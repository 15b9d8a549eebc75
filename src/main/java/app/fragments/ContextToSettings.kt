/*
 * Stateless function that maps a Context to whether the screen settings report any screen as
 * enabled.
 */
package app.fragments

import android.content.Context
import parameters.AppParameters.AppParameterHelpers as ScreenSettings

internal object ContextToSettings : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return ScreenSettings.isAnyScreenEnabled(context)
    }
}
