/*
 * Consumer that handles a created project in one of two ways chosen by kind. A nonzero kind shows
 * the project in the owner's configurator, and only if that controller is started. Zero refreshes
 * the owner with the project, passing false and no follow-up callback. The owner is always checked
 * for null, and the project whenever it is used.
 */
package app.project.callbacks;

import app.configurator3.ConfiguratorController;
import app.functional.Consumer;
import com.talrerel.quadenix.core.model.objects.runtime.Project;
import util.AppUtils;

public final class CreatedProjectCallback implements Consumer {
    public final int kind;
    public final ProjectSaver owner;

    public CreatedProjectCallback(ProjectSaver projectSaver, int kind) {
        this.kind = kind;
        this.owner = projectSaver;
    }

    @Override
    public final void call(Object value) {
        ProjectSaver projectSaver;
        int kind = this.kind;
        // OpenProjectCallback passes an instance with kind 1 to refreshProject.
        if (kind != 0) {
            projectSaver = this.owner;
            value = (Project)value;
            AppUtils.checkNotNullParam(projectSaver, "this$0");
            ConfiguratorController configuratorController = projectSaver.context;
            // When the configurator is not started, the project is dropped without a null check.
            if (configuratorController.isStarted()) {
                AppUtils.checkNotNull(value, "createdProject");
                configuratorController.showProject((Project)value);
                return;
            }
            return;
        }
        projectSaver = this.owner;
        value = (Project)value;
        AppUtils.checkNotNullParam(projectSaver, "this$0");
        AppUtils.checkNotNull(value, "created");
        projectSaver.refreshProject((Project)value, false, null);
    }
}
