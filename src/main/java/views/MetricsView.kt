package views

import metrics.Metrics

/**
 * Shows the 3D view's metrics (the test metrics display).
 */
interface MetricsView {
    fun showMetrics(metrics: Metrics)
}
