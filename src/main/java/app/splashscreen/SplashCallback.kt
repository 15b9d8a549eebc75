/*
 * Receives the result of catalog access: an error report or success.
 */
package app.splashscreen

import diagnostics2.ErrorReport

interface SplashCallback {
    fun handle(error: ErrorReport.ReportState)
    fun onSuccess()
}
