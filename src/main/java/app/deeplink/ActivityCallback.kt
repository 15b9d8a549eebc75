/*
 * No-argument function that hands its stored activity, possibly null, to DocumentFormatter.show.
 */
package app.deeplink

import android.app.Activity

internal class ActivityCallback(
    private val activity: Activity?,
) : () -> Any? {
    override fun invoke(): Any? {
        DocumentFormatter.show(this.activity)
        return Unit
    }
}
