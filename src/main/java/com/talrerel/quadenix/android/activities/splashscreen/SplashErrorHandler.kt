/*
 * Report handler that passes every error report to the splash activity's reset-and-report routine.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import diagnostics2.ErrorReport
import diagnostics2.ReportHandler

internal class SplashErrorHandler(
  private val activity: SplashScreenActivity
) : ReportHandler {
  override fun handle(report: ErrorReport.ReportState) {
    activity.resetAndReportError(report)
  }
}
