/*
 * Shows an error report built from the error, with its message replaced by the localized text for
 * the given string key. onModelLoadError hands it to runWithController.
 */
package app.configuration

import app.configurator2.AppController
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import app.configurator3.ConfiguratorController
import diagnostics2.ErrorReport

class ErrorDisplayAction(
    private val error: Throwable,
    private val message: Strings
) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        val sink = AppController.get()
        val report = ErrorReport.withText(error)
        val text = Model.instance().text(message)
        val reportState = report.state
        reportState.message = text
        sink.showError(reportState)
    }
}
