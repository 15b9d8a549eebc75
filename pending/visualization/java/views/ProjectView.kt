package views

import app.caldaro.ProjectSummary
import app.ui.callback.Loadable

/**
 * The configurator screen's project: loaded, then configured with the changes of a summary.
 */
interface ProjectView : Loadable {
    fun onConfigured(configurations: ProjectSummary?)
}
