/*
 * Declares a project list view: a SearchForm over ProjectNavigationItem entries and
 * ProjectListAction actions that also acts as a ProjectListener2. Its panel state is the
 * ProjectSearchFactory returned by data(), and it loads and returns projects with or without the
 * search, as a Boolean chooses.
 */
package app.search.ui

import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch
import app.project.callbacks.ProjectCaptureActions
import listeners.ProjectListener2

interface ProjectListView :
    SearchForm<ProjectNavigationItem, ProjectListView.ProjectListAction>,
    ProjectListener2 {

    enum class ProjectListAction {
        BACK,
        DELETE,
        SEARCH,
        SORT;
    }
    fun loadProjects(useSearch : Boolean)
    fun getProjects(
        fromSearch : Boolean
        ) : Collection<Project>
    fun showDeleteAllDialog()
    fun getSortState(): ProjectCaptureActions
    fun showEmptyDialog(project: Project)
    fun data() : ProjectSearchFactory
    fun openWithMode(openingMode: BaseFragment.OpeningMode)
    fun showProjectList()
    fun handleNavigation(item: ProjectNavigationItem)
    fun notifyNavigationChanged(item: ProjectNavigationItem)
    /**
     * Takes one of the four ProjectListAction values and tells whether its button is enabled.
     */
    fun isButtonEnabled(action: ProjectListAction): Boolean
    class ProjectSearchFactory : SearchForm.SearchPanelState<ProjectNavigationItem, ProjectListAction, ProjectSearch>() {
        /**
         * Returns a new ProjectSearch on each call, which fixes this panel's search type.
         */
        override fun createSearch(): ProjectSearch { return ProjectSearch() }
    }
}
