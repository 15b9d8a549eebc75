/*
 * Reports a catalog list failure to the fragment's message display as a generic error.
 */
package com.talrerel.quadenix.android.activities.fragments

import com.talrerel.quadenix.android.acova.R
import diagnostics2.ErrorReport

internal class CatalogErrorHandler(private val fragment: CatalogListFragment) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        val handler = fragment.messageDisplay!!
        val details = ErrorReport.fromThrowable(error).details
        // Replaces the message taken from the throwable with the generic error string.
        details.message = fragment.getString(R.string.error_generic)
        handler.handle(details)
    }
}
