/*
 * Feeds the Project results of a ProjectSearch into a Flowable. On each subscription it passes the
 * emitter, the includeAll flag and the search to the repository's searchProjects.
 */
package analytics;

import com.talrerel.quadenix.core.model.objects.runtime.Project;
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch;

import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import util.AppUtils;

public final class SearchCallback implements FlowableOnSubscribe<Project> {
    public final ProjectRepository owner;
    public final boolean includeAll;
    public final ProjectSearch search;

    @Override
    public final void subscribe(FlowableEmitter<Project> result) {
        ProjectRepository projectRepository = this.owner;
        boolean includeAll = this.includeAll;
        ProjectSearch projectSearch = this.search;
        AppUtils.checkNotNullParam(projectRepository, "this$0");
        // includeAll is always true, because the only constructor sets it so. The search is not
        // null-checked here.
        projectRepository.searchProjects(result, includeAll, projectSearch);
    }

    /**
     * Takes no flag, so callers cannot make a search that excludes anything through this class.
     */
    public SearchCallback(ProjectRepository projectRepository, ProjectSearch projectSearch) {
        this.owner = projectRepository;
        this.includeAll = true;
        this.search = projectSearch;
    }
}
