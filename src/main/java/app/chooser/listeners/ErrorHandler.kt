/*
 * Reports a loading failure by handing its displayed error report payload to the app's report
 * handler.
 */
package app.chooser.listeners

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import diagnostics2.ErrorReport
import app.configurator2.AppController

class ErrorHandler(
    private val container: Chooser_Container
) : (Any?) -> Unit {
    override fun invoke(input: Any?) {
        // A null or non-Throwable input fails the cast.
        AppController.getReportHandler()
            .handle(ErrorReport.writer.displayed(input as Throwable).payload)
    }
}
