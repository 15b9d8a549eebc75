package app.strings

import android.content.Context
import androidx.annotation.StringRes
import app.deeplink.getFlavorString

/**
 * Turns a string resource id into text for a given context.
 */
interface StringResolver {
    fun resolve(context: Context, @StringRes id: Int): String

    /** The app's resolver: the flavor's string for the id. */
    companion object : StringResolver {
        override fun resolve(context: Context, @StringRes id: Int): String = context.getFlavorString(id)
    }
}
