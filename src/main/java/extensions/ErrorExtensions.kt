package extensions

import android.content.Context
import diagnostics2.ErrorReport
import util.AppUtils

/** A displayed report of this error, with its message resolved for the user. */
fun Throwable.toReportState(context: Context): ErrorReport.ReportState =
    AppUtils.resolveErrorMessage(this, context)
