/*
 * Reads the cached boolean parameter that selects transparent screenshot output for the given
 * Context.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

internal object ReadTransparentFlag : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return AppParameters.getCachedBoolean(context, "SCREENSHOTATOR_OUTPUT_TRANSPARENT")
    }
}
