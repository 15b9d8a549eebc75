package app.project.callbacks;

import analytics.ProjectRepository;
import app.configurator2.AppController;
import app.configurator2.ConfiguratorSettings;
import app.configurator3.ConfiguratorController;
import app.functional.Consumer;
import com.talrerel.quadenix.core.model.objects.runtime.Project;
import app.data.row.Row;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import util.AppUtils;

/**
 * The role depends on the constructor. As a Consumer the owner must be a ProjectSaver; as a
 * FlowableOnSubscribe it must be a ProjectRepository. Calling the other method fails the cast with
 * ClassCastException.
 */
public final class EmptyProjectTask implements Consumer, FlowableOnSubscribe {
    public final boolean emptied;
    public final Object owner;

    /**
     * The repository form always queries with emptied set to true.
     */
    public EmptyProjectTask(ProjectRepository projectRepository) {
        this.owner = projectRepository;
        this.emptied = true;
    }

    public EmptyProjectTask(boolean emptied, ProjectSaver projectSaver) {
        this.emptied = emptied;
        this.owner = projectSaver;
    }

    @Override
    public final void call(Object value) {
        boolean emptied = this.emptied;
        ProjectSaver projectSaver = (ProjectSaver)this.owner;
        Project project = (Project)value;
        AppUtils.checkNotNullParam(projectSaver, "this$0");
        if (emptied) {
            ConfiguratorController configuratorController = projectSaver.context;
            if (configuratorController.isActive()) {
                AppUtils.checkNotNull(project, "emptiedProject");
                configuratorController.showProject(project);
            }
        }
        // The projects panel is hidden whether or not the project was shown.
        AppController.Companion.getInstance().setHiddenPanels(ConfiguratorSettings.ConfiguratorPanel.PROJECTS);
    }

    @Override
    public final void subscribe(FlowableEmitter emitter) {
        ProjectRepository projectRepository = (ProjectRepository)this.owner;
        boolean emptied = this.emptied;
        AppUtils.checkNotNullParam(projectRepository, "this$0");
        // The cursor is closed on every path: with the escaping throwable if there is one,
        // otherwise with null below.
        Row cursor = projectRepository.getLocalData().observeFiltered(emptied);
        try {
            try {
                FlowableEmitter sourceEmitter;
                // Delete the project of each row and emit its id, until the subscriber is gone or
                // the rows run out
                while (true) {
                    sourceEmitter = emitter;
                    if (sourceEmitter.isCancelled() || !cursor.moveToNext()) {
                        break;
                    }
                    // A failing row deletion stops emission and goes to tryOnError, so no
                    // completion follows.
                    sourceEmitter.onNext(projectRepository.getLocalData().deleteById(cursor.getLong(0)));
                }
                // A disposed subscriber gets neither further items nor completion.
                if (!sourceEmitter.isCancelled()) {
                    sourceEmitter.onComplete();
                }
            }
            catch (Exception exception) {
                emitter.tryOnError(exception);
            }
        }
        catch (Throwable throwable) {
            try {
                throw throwable;
            }
            finally {
                AppUtils.closeFinally(cursor, throwable);
            }
        }
        AppUtils.closeFinally(cursor, null);
    }
}
