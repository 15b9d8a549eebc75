package app.strings

import android.content.Context
import androidx.annotation.StringRes

/**
 * Turns a string resource id into text for a given context.
 */
interface StringResolver {
    fun resolve(context: Context, @StringRes id: Int): String

    /** The app's resolver: the context's string for the id. */
    companion object : StringResolver {
        override fun resolve(context: Context, @StringRes id: Int): String = context.getString(id)
    }
}
