package projects.ui

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.quadenix.core.model.objects.runtime.Project

/**
 * Hands [project] to the listener of [fragment] to be deleted.
 */
class ProjectRemoveTapHandler(val fragment: ProjectDetailsFragment, val project: Project) :
    (View) -> Unit {

    override fun invoke(v: View) {
        // Only notifies the listener; the fragment stays open. Throws if no listener is set.
        fragment.listView!!.onProjectDeleted(project)
    }
}
