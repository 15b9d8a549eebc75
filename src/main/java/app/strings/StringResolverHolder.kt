/*
 * Holds one settable, app-wide StringResolver, null until something assigns it.
 */
package app.strings

import android.annotation.SuppressLint

@SuppressLint("CommitPrefEdits")
object StringResolverHolder {
    var resolver: StringResolver? = null
}
