package projects.ui

import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment
import app.configurator2.ConfiguratorSettings.ConfiguratorPanel.PROJECTS

/**
 * If the search panel is open, commits its fields, switches back to the projects option and
 * leaves search mode.
 */
class ProjectFragmentCloseAction(val fragment: ProjectFragment) :
    (ProjectFragment.ProjectViewHolder) -> Unit {

    override fun invoke(holder: ProjectFragment.ProjectViewHolder) {
        val search = holder.searchDelegate
        // Does nothing while the search panel is closed.
        if (search.isOpen) {
            // Field values are committed before the options change and search mode ends.
            search.commitFieldValues()
            fragment.messageDisplay!!.setOptions(PROJECTS)
            fragment.setSearchMode(false)
        }
    }
}
