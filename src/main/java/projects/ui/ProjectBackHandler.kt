package projects.ui

import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * Leaves search mode if the search panel is open with an activated search, otherwise navigates
 * back in the controller's navigation stack, if there is one.
 */
class ProjectBackHandler(val fragment: ProjectFragment) :
    (ProjectFragment.ProjectViewHolder, () -> Boolean) -> Boolean {

    override fun invoke(holder: ProjectFragment.ProjectViewHolder, c: () -> Boolean) = when {
        // The cast throws if the controller's search is not a ProjectSearch. An open panel with an
        // inactive search falls through to stack navigation.
        holder.searchDelegate.isOpen
                && (fragment.controller!!.data().search!! as ProjectSearch)
                    .isActivated -> {
            fragment.setSearchMode(false)
            true
        }
        else -> fragment.controller!!.data().items?.goBack() ?: false
    }
}
