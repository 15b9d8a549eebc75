/*
 * Maps a navigation item's display mode to the fragment's clickable title: the projects title for
 * the list, the search title for results, or the resolved project name for a single project. Any
 * other mode reports an IllegalArgumentException through the fragment's message display and still
 * returns the projects title, so a caller always gets a string.
 */
package projects.ui

import app.deeplink.CategoryTitleResolver
import app.deeplink.getFragmentString
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem.DisplayMode.PROJECT_LIST
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem.DisplayMode.SEARCH_RESULT
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem.DisplayMode.SINGLE_PROJECT
import diagnostics2.ErrorReport.ErrorResult

/**
 * Gives the clickable title of [ProjectFragment] for a [ProjectNavigationItem], based on its
 * display mode.
 */
class ProjectTitleProvider(val fragment: ProjectFragment) :
    (ProjectNavigationItem) -> String {

    override operator fun invoke(item: ProjectNavigationItem): String = when {
        item.displayMode == PROJECT_LIST -> fragment.getFragmentString(R.string.projects)
        item.displayMode == SEARCH_RESULT -> fragment.getString(R.string.search)
        item.displayMode == SINGLE_PROJECT -> {
            val projectName: String? = item.projectName
            // A null project name skips the resolver and falls back to the generic my-project
            // string; a non-null name goes through CategoryTitleResolver with a null third
            // argument.
            projectName?.let {
                CategoryTitleResolver.resolve(fragment.requireContext(), it, null)
            } ?: fragment.getFragmentString(R.string.my_project)
        }
        else -> {
            fragment.messageDisplay!!.handle(
                ErrorResult.fromException(IllegalArgumentException("Display mode not supported by clickable title")).state)
            fragment.getFragmentString(R.string.projects)
        }
    }
}
