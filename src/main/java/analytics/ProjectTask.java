/*
 * Runs one of two project save actions, chosen by the mode given at construction. Mode 0 passes
 * the project to the repository's own runInTransaction. Any other mode wraps repository and
 * project in a SaveNewProjectTask and runs it in the storage's transaction. Both branches
 * null-check the repository and the project first.
 */
package analytics;

import com.talrerel.quadenix.core.model.objects.runtime.Project;

import io.reactivex.rxjava3.functions.Action;
import util.AppUtils;

public final class ProjectTask implements Action {
    public final int mode;
    public final ProjectRepository owner;
    public final Project project;

    @Override
    public final void run() {
        // Only 0 is special. Any other value, such as 1 or -1, takes the default branch.
        switch (this.mode) {
            case 0: {
                ProjectRepository projectRepository = this.owner;
                Project project = this.project;
                AppUtils.checkNotNullParam(projectRepository, "this$0");
                // This branch labels its project check projectCopy and uses checkNotNull, where
                // the other branch uses checkNotNullParam.
                AppUtils.checkNotNull(project, "projectCopy");
                projectRepository.runInTransaction(project);
                return;
            }
            default: {
                ProjectRepository projectRepository = this.owner;
                Project project = this.project;
                AppUtils.checkNotNullParam(projectRepository, "this$0");
                AppUtils.checkNotNullParam(project, "$project");
                projectRepository.getDelegate().getDatabase().getStorage().runInTransaction(new SaveNewProjectTask(projectRepository, project));
                return;
            }
        }
    }

    /**
     * The mode comes last among the arguments but decides the branch in run. Nothing limits its
     * range.
     */
    public ProjectTask(ProjectRepository projectRepository, Project project, int i) {
        this.mode = i;
        this.owner = projectRepository;
        this.project = project;
    }
}
