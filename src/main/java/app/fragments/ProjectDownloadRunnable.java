/*
 * Delivers a loaded list of projects to a ProjectController and does nothing when the controller
 * is not ready. The fromCache flag decides whether the list becomes the search results or the
 * project list. After the search is cleared, the same flag is also passed to each dialog view as
 * its loading state.
 */
package app.fragments;

import java.util.ArrayList;

import app.search.ui.ProjectDialogView;
import io.reactivex.rxjava3.functions.Action;
import util.AppUtils;

final public class ProjectDownloadRunnable implements Action
{
    @Override
    public final void run()
    {
        final ProjectController controller = owner;
        final boolean showResults = fromCache;
        final ArrayList downloadedProjects = projects;
        AppUtils.checkNotNullParam(controller, "this$0");
        AppUtils.checkNotNullParam(downloadedProjects, "$downloadedProjects");
        final boolean started = controller.ready;
        if (started)
        {
            // When fromCache is true the list becomes the search results and each dialog view is
            // set loading; when it is false the list replaces the projects and loading is set to
            // false.
            if (showResults)
            {
                controller.setSearchResults(downloadedProjects);
            }
            else
                controller.setProjects(downloadedProjects);
            // onSearchCleared runs on both paths, after the list has been stored.
            controller.onSearchCleared();
            for (ProjectDialogView view : controller.getProjectListeners().getDialogViews())
            {
                view.setLoading(showResults);
            }
        }
    }

    public ProjectDownloadRunnable(ProjectController owner, boolean fromCache, ArrayList projects)
    {
        this.owner = owner;
        this.fromCache = fromCache;
        this.projects = projects;
    }

    final public ArrayList projects;
    final public boolean fromCache;
    final public ProjectController owner;
}
