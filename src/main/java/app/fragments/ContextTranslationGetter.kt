/*
 * Returns the index of the overlay-mode option loaded for the given context.
 */
package app.fragments

import android.content.Context
import app.screenshot.modes.OverlayModeSettings

internal object ContextTranslationGetter : (Context) -> Int {

    override fun invoke(context: Context) = OverlayModeSettings.loadOption(context).index
}
