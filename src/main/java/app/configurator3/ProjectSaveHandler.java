/*
 * Serves as two callbacks around a project save for one ConfiguratorController: as a Consumer it
 * applies the saved project through the project controller, and as a CompletionCallback it hides
 * the room configuration of the current project once loading is done.
 */
package app.configurator3;

import com.talrerel.quadenix.core.model.objects.runtime.Project;

import util.AppUtils;

import app.caldaro.ProjectController;
import app.command2.ModelLoader;
import app.functional.Consumer;

public final class ProjectSaveHandler implements Consumer<Project>, ModelLoader.CompletionCallback {

    @Override
    public void onDone() {
        ConfiguratorController controller = this.config;
        AppUtils.<ConfiguratorController>checkNotNullParam(controller, "$this_controllerOp");
        // The project is fetched through the project state when onDone runs, so the hide applies
        // to whichever project is current at that moment.
        controller.getProjectController().getProjectState().getProject().hideRoomConfiguration();
    }

    @Override
    public void call(Project savedProject) {
        ConfiguratorController controller = this.config;
        AppUtils.<ConfiguratorController>checkNotNullParam(controller, "this$0");
        AppUtils.<Project>checkNotNullParam(savedProject, "savedProject");
        controller.getProjectController().applySavedProject(savedProject, false);
    }

    public ProjectSaveHandler(ConfiguratorController config, int value) {
    	this.config = config;
    	this.value = value;
    }
    
    public final ConfiguratorController config;
    public final int value;
}
