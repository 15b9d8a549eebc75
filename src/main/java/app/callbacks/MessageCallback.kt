/*
 * Interface whose implementers receive a Context and a message string to show.
 */
package app.callbacks

import android.content.Context

interface MessageCallback {
    fun showMessage(context: Context, message: String)
}
