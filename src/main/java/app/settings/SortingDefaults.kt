/*
 * Holds the default project sorting, DATE, whose ordinal is PROJECT_SORTING's default.
 */
package app.settings

import com.talrerel.quadenix.core.model.enums.project.ProjectSorting

object SortingDefaults {
    val defaultSorting: ProjectSorting = ProjectSorting.DATE
}
