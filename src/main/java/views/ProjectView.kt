package views

import app.callbacks3.ConfigurationCallback
import app.ui.callback.Loadable

/**
 * The configurator screen's project: loaded, then configured with the changes of a summary.
 */
interface ProjectView : Loadable, ConfigurationCallback
