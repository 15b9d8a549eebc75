package projects.ui

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.quadenix.core.model.objects.runtime.Project

/**
 * Closes [fragment] and hands [project] to its listener to be opened.
 */
class ProjectDetailsTapHandler(val fragment: ProjectDetailsFragment, val project: Project) :
    (View) -> Unit {

    override fun invoke(v: View) {
        // The fragment is closed before the listener is told. The listener must be set, or the
        // non-null assertion throws after the close.
        fragment.saveDetails()
        fragment.listView!!.data().items?.goBack()
        fragment.listView!!.onProjectOpened(project)
    }
}
