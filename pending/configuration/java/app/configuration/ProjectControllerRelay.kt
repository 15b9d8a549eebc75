package app.configuration

import app.caldaro.ProjectController
import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.utils.parts.ShadeRotationData

/**
 * Listener of the configurator's project controller: a reset goes to the controller, every other
 * change of the project state makes the presenter redraw from it.
 */
class ProjectControllerRelay(private val controller: ConfiguratorController) :
    ProjectController.ControllerListener {
    private fun refresh() = controller.presenter.refresh()

    override fun onRefreshRequested() = refresh()

    override fun onUserContextStateChanged() = refresh()

    override fun onMode3dChanged() = refresh()

    override fun onLoadingItemChanged(item: ProjectController.LoadingItem) = refresh()

    override fun onResetRequested() = controller.onResetRequested()

    override fun onSelectedAccessoryChanged() = refresh()

    override fun onCaptureChanged(capture: BaseCapture, enableCameraMove: Boolean) = refresh()

    override fun onProjectSaved(projectChanged: Boolean) = refresh()

    override fun onShadeRotationChanged(configuration: Configuration, shadeRotationData: ShadeRotationData?) = refresh()

    override fun onProjectContentChanged(
        project: Project,
        projectChanged: Boolean,
        addedConfigurations: Collection<Configuration>,
        updatedConfigurations: Collection<Configuration>,
        removedConfigurations: Collection<Configuration>,
        committed: Boolean,
        configurationUpdated: Boolean
    ) = refresh()

    override fun onDisplayedConfigurationChanged(configuration: Configuration?) = refresh()

    override fun onFetchTimesChanged(startFetchTime: Long, endFetchTime: Long) = refresh()

    override fun onEditorStateChanged() = refresh()

    override fun onUserTutorialStateChanged() = refresh()
}
