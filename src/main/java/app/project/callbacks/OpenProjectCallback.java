/*
 * Consumer that refreshes its owning ProjectSaver with an opened project, after checking that both
 * are non-null; kind selects the follow-up passed to refreshProject.
 */
package app.project.callbacks;

import app.functional.Consumer;
import com.talrerel.quadenix.core.model.objects.runtime.Project;
import util.AppUtils;

public final class OpenProjectCallback implements Consumer {
    public final int kind;
    public final ProjectSaver owner;

    public OpenProjectCallback(ProjectSaver projectSaver, int kind) {
        this.kind = kind;
        this.owner = projectSaver;
    }

    @Override
    public final void call(Object value) {
        ProjectSaver projectSaver;
        int kind = this.kind;
        // A nonzero kind passes no follow-up. Zero passes a CreatedProjectCallback of kind 1,
        // whose call shows the project if the configurator is started.
        if (kind != 0) {
            projectSaver = this.owner;
            value = (Project)value;
            AppUtils.checkNotNullParam(projectSaver, "this$0");
            AppUtils.checkNotNull(value, "project");
            projectSaver.refreshProject((Project)value, false, null);
            return;
        }
        projectSaver = this.owner;
        value = (Project)value;
        AppUtils.checkNotNullParam(projectSaver, "this$0");
        AppUtils.checkNotNull(value, "project");
        projectSaver.refreshProject((Project)value, false, new CreatedProjectCallback(projectSaver, 1));
    }
}
