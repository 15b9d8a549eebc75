/*
 * Reports the error silently through ErrorReport's writer and passes the resulting dialog to the
 * HomeController's activity, which must be non-null.
 */
package app.fragments

import diagnostics2.ErrorReport
import kotlin.jvm.internal.Lambda

class ShowActivityErrorFromHome(private val homeController: HomeController) : (Throwable) -> Unit, Lambda<Unit>(1) {
    override fun invoke(e: Throwable) {
        homeController.activity!!.handle(ErrorReport.writer.silentReport(e).dialog)
    }
}
