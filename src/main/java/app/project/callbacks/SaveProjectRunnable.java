/*
 * RxJava Action that hands a saved project to a consumer when run; kind chooses between a strict
 * path and a lenient one.
 */
package app.project.callbacks;

import app.configurator2.AppController;
import app.configurator2.ConfiguratorSettings;
import app.functional.Consumer;
import com.talrerel.quadenix.core.model.objects.runtime.Project;
import io.reactivex.rxjava3.functions.Action;
import util.AppUtils;

public final class SaveProjectRunnable implements Action {
    public final Consumer callback;
    public final int kind;
    public final Project project;

    public SaveProjectRunnable(Consumer callback, Project project, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.project = project;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // A nonzero kind requires both the consumer and the project, calls the consumer, and then
        // hides the projects panel.
        if (kind != 0) {
            Consumer consumer = this.callback;
            Project project = this.project;
            AppUtils.checkNotNullParam(consumer, "$onProjectSaved");
            AppUtils.checkNotNullParam(project, "$result");
            consumer.call(project);
            AppController.Companion.getInstance().setHiddenPanels(ConfiguratorSettings.ConfiguratorPanel.PROJECTS);
            return;
        }
        // Kind zero skips the call when no consumer was given and leaves the panels unchanged; a
        // null project still reaches the consumer.
        Consumer consumer = this.callback;
        Project project = this.project;
        if (consumer != null) {
            consumer.call(project);
        }
    }
}
