/*
 * Turns a failure to load the optissime furniture into a displayed error report that carries the
 * generic error message.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import com.talrerel.quadenix.android.acova.R
import diagnostics2.ErrorReport

/** Shows the generic error when the optissime furniture can't be loaded. */
internal class OptissimeFurnitureErrorListener(
    private val fragment: CatalogParametricItemCountOptissimeFragment,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Without a message display the error is dropped.
        val handler = fragment.messageDisplay ?: return
        val report = ErrorReport.displayed(error)
        report.state.message = fragment.getString(R.string.error_generic)
        handler.handle(report.state)
    }
}
