package com.talrerel.quadenix.android.activities.fragments.catalog

import diagnostics2.ErrorReport

/**
 * This class is responsible for handling the error on the [CatalogParametricItemCountOptissimeFragment]
 */
class ItemCountErrorHandler(
    private val fragment: CatalogParametricItemCountOptissimeFragment
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Each error is wrapped as a displayed report before going to the fragment's handler.
        fragment.messageDisplay!!.handle(
            ErrorReport.displayed(error).report
        )
    }
}
