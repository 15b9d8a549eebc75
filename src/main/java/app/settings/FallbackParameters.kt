/*
 * Supplies defaults for keys AppParameters doesn't know; a null getString result makes
 * AppParameters throw IllegalArgumentException.
 */
package app.settings

import android.content.Context

interface FallbackParameters {
    fun getFloat(context: Context, key: String): Float
    fun getBoolean(context: Context, key: String): Boolean
    fun getString(context: Context, key: String): String?
    fun getInt(context: Context, key: String): Int
}
