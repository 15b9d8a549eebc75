/*
 * Single-method listener given the configured project summary, which may be null.
 */
package app.callbacks3

import app.caldaro.ProjectSummary

interface ConfigurationCallback {

    /**
     * Something was configured
     */
    fun onConfigured(configuration: ProjectSummary?)

}
