/*
 * Passes the error to ErrorReport's writer through displayed and hands the resulting dialog to the
 * HomeController's activity, which must be non-null.
 */
package app.fragments

import diagnostics2.ErrorReport
import kotlin.jvm.internal.Lambda

class ShowNetworkErrorFromHome(private val homeController: HomeController) : (Throwable) -> Unit, Lambda<Unit>(1) {
    override fun invoke(e: Throwable) {
        homeController.activity!!.handle(ErrorReport.writer.displayed(e).dialog)
    }
}
