/*
 * Loads the float stored under one key, or null when preferences lack it; the default passed along
 * comes from AppParameters.readFloat, which throws for unknown keys.
 */
package app.settings

import android.content.Context

class NullableFloatLoader(
    private val key: String,
    private val context: Context
) : Function0<Float?> {
    override fun invoke(): Float? {
        val appParameters = AppParameters.preferences
        return if (appParameters.contains(key)) {
            appParameters.getFloat(key, AppParameters.readFloat(context, key))
        } else null
    }
}
