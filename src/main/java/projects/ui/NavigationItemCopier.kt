/*
 * Copies a navigation item by building a new ProjectNavigationItem from only its display mode and
 * project id.
 */
package projects.ui

import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem

/**
 * Creates a copy of a [ProjectNavigationItem].
 */
class NavigationItemCopier : (ProjectNavigationItem) -> ProjectNavigationItem {

    override fun invoke(item: ProjectNavigationItem) =
        ProjectNavigationItem(item.displayMode, item.projectId)
}
