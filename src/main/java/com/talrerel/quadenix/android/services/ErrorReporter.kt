/*
 * Used as an onErrorComplete predicate: it reports the throwable silently and always returns true,
 * so every error is swallowed.
 */
package com.talrerel.quadenix.android.services

import diagnostics2.ErrorReport

internal object ErrorReporter : (Throwable) -> Boolean {
    override fun invoke(throwable: Throwable): Boolean {
        ErrorReport.writer.silentReport(throwable).state.silent()
        return true
    }
}
