/*
 * Writes a Double count as the integer configuration max count parameter; toInt drops the
 * fractional part.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

internal object WriteMaxCount : (Context, Double) -> Unit {
    override fun invoke(context: Context, count: Double) {
        AppParameters.setIntParameter(context, "CONFIGURATION_MAX_COUNT", count.toInt())
    }
}
