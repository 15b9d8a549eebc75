/*
 * Starts a storage transaction that syncs a project's removed, added and modified collections. On
 * subscribe it reads the captured repository, project and collections, checks each for null, and
 * hands them, with the emitter, to a SyncConfigurationsTask that runs inside the storage's
 * runInTransaction.
 */
package analytics;

import com.talrerel.quadenix.core.model.objects.runtime.Project;

import java.util.Collection;

import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import util.AppUtils;

public final class ProjectChangesCallback implements FlowableOnSubscribe {
    public final ProjectRepository owner;
    public final Collection removed;
    public final Project project;
    public final Collection added;
    public final Collection modified;

    @Override
    public final void subscribe(FlowableEmitter result) {
        ProjectRepository projectRepository = this.owner;
        Collection removed = this.removed;
        Project project = this.project;
        Collection added = this.added;
        Collection modified = this.modified;
        // These checks sit outside the try below, so anything they raise is thrown from subscribe
        // and is not passed to result.onError.
        AppUtils.checkNotNullParam(projectRepository, "this$0");
        AppUtils.checkNotNullParam(removed, "$removed");
        AppUtils.checkNotNullParam(project, "$project");
        AppUtils.checkNotNullParam(added, "$added");
        AppUtils.checkNotNullParam(modified, "$modified");
        try {
            // A failure while scheduling is reported to the emitter instead of thrown.
            projectRepository.getDelegate().getDatabase().getStorage().runInTransaction(new SyncConfigurationsTask(removed, result, projectRepository, project, added, modified));
        } catch (Exception e) {
            result.onError(e);
        }
    }

    /**
     * Only stores references. The collections are not copied here, so changes the caller makes
     * before subscribe runs are what the task sees.
     */
    public ProjectChangesCallback(ProjectRepository projectRepository, Collection removed, Project project, Collection added, Collection modified) {
        this.owner = projectRepository;
        this.removed = removed;
        this.project = project;
        this.added = added;
        this.modified = modified;
    }
}
