package tools

import app.caldaro.ProjectEditState
import app.configurator.ConfiguratorOpener
import app.configurator.DisposableRegistry
import app.configurator2.AppController
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import configurator.listeners.DisplayListener
import diagnostics2.ErrorReport
import io.reactivex.rxjava3.functions.Consumer

/**
 * Opens a configuration in the configurator for the scripts and runs the callback once its 3D
 * display is ready.
 */
object ConfigurationLoading {
    /**
     * The opening runs under [registry]; [onLoaded] runs once, on the UI thread, at the first
     * display ready after the call. A failed opening is reported and [onLoaded] never runs.
     */
    fun load(
        registry: DisposableRegistry,
        configuration: Configuration,
        operation: ProjectEditState.ProjectOperation,
        onLoaded: () -> Unit,
    ) {
        val controller = AppController.getChooserState()
        val listener = object : DisplayListener {
            private var done = false

            override fun onDisplayReady() {
                if (done) return
                done = true
                // Removed after the listeners' loop, which this call is part of.
                controller.runOnUiThread {
                    controller.removeListener(this)
                    onLoaded()
                }
            }

            override fun onDisplayed() {
            }
        }
        controller.addListener(listener)
        ConfiguratorOpener.openConfiguration(
            registry,
            configuration,
            operation,
            Consumer { error ->
                controller.removeListener(listener)
                AppController.getReportHandler().handle(ErrorReport.from(error).payload)
            },
        )
    }
}
