package app.configurator2

import metrics.Metrics

/**
 * Forwards metrics to the chooser state's toolbox.
 */
object MetricsReporter : (Metrics) -> Unit {
    override fun invoke(metrics: Metrics) {
        // Relies on AppController.instance being set; otherwise getChooserState throws
        // NullPointerException.
        AppController.getChooserState().presenter.setSelection(metrics)
    }
}
