package projects.ui

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment

/**
 * Posts the follow-up work for the new [view] on the details container.
 */
class ProjectTagsPostAction(val holder: ProjectDetailsFragment.DetailsViewHolder, val view: View) :
    () -> Unit {

    override fun invoke() {
        // Posted rather than run inline, so it runs later from the container's message queue, not
        // during the current call.
        holder.tagsContainer.post(androidx.window.embedding.PostedAction(holder, view, 10))
    }
}
