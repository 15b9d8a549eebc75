/*
 * A fragment stack for project navigation items: each item gets a tag from its project id, display
 * mode and the targeted controller, and a fragment picked by its display mode. List and
 * search-result items both open a ProjectListFragment; single-project items open a
 * ProjectDetailsFragment whose arguments carry an opening mode and the item itself.
 */
package projects.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.model.loader.ModelHelpers
import app.navigation.stack.FragmentStack
import app.navigation.stack.FragmentStack.FragmentManagerProvider
import app.search.ui.ItemListView
import app.search.ui.BaseView.NavigationEntry
import app.search.ui.BaseView.NavigationEntry.PROJECTS_IN_ACTIVITY
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.BaseFragment.OpeningMode
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectListFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem.DisplayMode.PROJECT_LIST
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem.DisplayMode.SEARCH_RESULT
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem.DisplayMode.SINGLE_PROJECT

class ProjectFragmentFactory(
    containerId: Int,
    listener: ItemListView<ProjectNavigationItem>,
    managerProvider: FragmentManagerProvider,
    targetedController: NavigationEntry,
) : FragmentStack<ProjectNavigationItem>(containerId, listener, managerProvider, targetedController) {
    /**
     * Project 42 in SINGLE_PROJECT mode under PROJECTS_IN_ACTIVITY gives
     * NavigationFragmentTag_42_SINGLE_PROJECT_PROJECTS_IN_ACTIVITY; a null project id is skipped,
     * leaving NavigationFragmentTag__ followed by mode and controller. Equal id, mode and
     * controller give equal keys.
     */
    override fun keyOf(item: ProjectNavigationItem) = StringBuilder("NavigationFragmentTag_").apply {
        item.projectId
            ?.let(this::append)
        append("_")
            .append(item.displayMode.name)
            .append("_")
            .append(targetedController.name)
    }.toString()

    /**
     * A null display mode throws NullPointerException at the !!, and any mode other than the three
     * handled ones throws IllegalArgumentException naming it.
     */
    override fun createFragment(item: ProjectNavigationItem): Fragment = when (item.displayMode!!) {
        PROJECT_LIST -> ProjectListFragment.newInstance(targetedController, item)
        SEARCH_RESULT -> ProjectListFragment.newInstance(targetedController, item)
        SINGLE_PROJECT -> ProjectDetailsFragment().apply {
            arguments = Bundle().apply {
                // The opening mode is NORMAL only when the targeted controller is the very
                // PROJECTS_IN_ACTIVITY instance (identity check), and DRAWER otherwise.
                BaseFragment.putArguments(
                    this,
                    if (this@ProjectFragmentFactory.targetedController === PROJECTS_IN_ACTIVITY) OpeningMode.NORMAL else OpeningMode.DRAWER,
                    null,
                )
                // putSerializable requires ProjectNavigationItem to be Serializable; the item is
                // stored under NAVIGATION_ITEM_KEY.
                putSerializable("NAVIGATION_ITEM_KEY", item)
            }
        }
        else -> throw IllegalArgumentException(ModelHelpers.newBuilderFrom("Unsupported content type : ").append(item.displayMode).toString())
    }
}
