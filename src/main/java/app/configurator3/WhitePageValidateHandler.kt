package app.configurator3

import app.caldaro.ProjectEditState
import app.configurator2.AppController
import app.functional.Consumer
import app.project.callbacks.ProjectSaver
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import z5.WhitePageConverter

/**
 * Validate in the white page editor: once the page's four corners are placed, the draft becomes the
 * white page capture of a project made on it, which opens on its photo.
 */
class WhitePageValidateHandler(private val controller: ConfiguratorController) : () -> Unit {
    override fun invoke() {
        val state = controller.mData.state.copy()
        val environment = state.project.environment()
        val draft = environment.whitePageDraft()
        if ((draft.outline()?.size ?: 0) < 4) return
        val pageSize = AppController.current().platform().getItemStyle()
        environment.whitePageCaptures().set(WhitePageCapture.from(WhitePageConverter(draft, pageSize)))
        environment.setType(EnvironmentType.WHITEPAGE_CAPTURE)
        state.project.prepareForCreation(false, false, true)
        val projects = AppController.current().projects() as ProjectSaver
        projects.prepareAndCreate(state.project, false, Consumer { created ->
            projects.refreshProject(created, false, Consumer { project ->
                val opened = ProjectEditState()
                opened.operation = ProjectEditState.ProjectOperation.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
                project.copyIn(opened.project)
                controller.load(opened)
            })
        })
    }
}
