/*
 * Runs on the controller when 3D loading finishes. It marks the model's data as loaded, moves the
 * model's load state forward, and decides whether a refresh must be scheduled. Unexpected states
 * are reported through the app settings' error handler rather than thrown, and the method then
 * goes on to refresh the loading dialog.
 */
package app.configuration

import app.configurator2.AppController
import app.configurator3.ConfiguratorController
import diagnostics2.ErrorReport

internal class ConfiguratorLoadFinishAction(model: ConfiguratorModel) :
    (ConfiguratorController) -> Unit {
    private val model: ConfiguratorModel
    init {
        this.model = model
    }

    override fun invoke(controller: ConfiguratorController) {
        var needRefresh: Boolean = true
        // Only NOT_LOADED is a valid starting point. Any other data state is reported, but the
        // rest of the method still runs.
        when (model.dataState) {
            ConfiguratorModel.DataState.NOT_LOADED -> {
                model.dataState = ConfiguratorModel.DataState.LOADED
            }

            else -> {
                AppController.Companion.settings.handle(
                    ErrorReport.fromThrowable(IllegalStateException(
                        "ConfiguratorModel.onFinishLoading3DMode() called when 3D state = " + model.dataState)).payload)
            }
        }
        val state: ConfiguratorModel.LoadState = model.state
        when (state) {
            ConfiguratorModel.LoadState.ABSENT -> {}
            ConfiguratorModel.LoadState.DISPLAYED -> {}
            // The pending project state is copied before resetProjectState, so the reset cannot
            // change the state that is about to be applied. Applying that state replaces the
            // refresh, so none is scheduled here.
            ConfiguratorModel.LoadState.WAITING_FOR_3D -> {
                model.state = ConfiguratorModel.LoadState.LOADING_IN_3D
                val requiredState = controller.projectController.nextProjectState
                    .copy()
                controller.projectController.resetProjectState()
                model.applyProjectState(controller, requiredState)
                needRefresh = false
            }

            // LOADING_DATA also skips the refresh, while ABSENT and DISPLAYED keep it.
            ConfiguratorModel.LoadState.LOADING_DATA -> needRefresh = false
            else -> {
                AppController.Companion.settings.handle(
                    ErrorReport.fromThrowable(IllegalStateException(
                        "ConfiguratorModel.onFinishLoading3DMode() called when model state = " + model.state)).payload)
            }
        }
        if (needRefresh) {
            ConfiguratorModel.scheduleRefresh(model)
        }
        controller.dialogManager.refreshLoadingDialog()
    }
}
