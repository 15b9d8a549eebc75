package app.configurator2

import metrics.Filter

/**
 * Forwards metrics to the chooser state's toolbox.
 */
object MetricsReporter : (Filter) -> Unit {
    override fun invoke(metrics: Filter) {
        // Relies on AppController.instance being set; otherwise getChooserState throws
        // NullPointerException.
        AppController.getChooserState().toolbox.track(metrics)
    }
}
