/*
 * Callback run against the configurator controller: when a file is given it is shown in every
 * configuration view, otherwise each view only has its loading indicator hidden.
 */
package app.configurator4

import java.io.File
import kotlin.jvm.internal.Lambda
import app.configurator3.ConfiguratorController

internal class ApplyFileToViews(
    private val file: File?,
) : Lambda<Unit>(1), (ConfiguratorController) -> Unit {
    override fun invoke(configurator: ConfiguratorController) {
        for (view in configurator.views.configurationViews) {
            if (file != null) {
                view.showFile(file)
            } else {
                view.hideLoading()
            }
        }
    }
}
