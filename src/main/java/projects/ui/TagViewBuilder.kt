/*
 * Inflates an item_tag view, fills its name from the tag and wires its delete control to a
 * ProjectTagClickListener for this project and tag. It then inserts the view into the holder's
 * tags container and starts an expand-height animation on it.
 */
package projects.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project

/**
 * Builds a tag view and adds it to the [Project] details view.
 */
class TagViewBuilder(val inflater: LayoutInflater,
                     val tag: LocalTag,
                     val project: Project) :
    (ProjectDetailsFragment.DetailsViewHolder) -> Unit {

    override operator fun invoke(holder: ProjectDetailsFragment.DetailsViewHolder) {
        // attachToRoot is false, so the container only supplies layout params, and the view is
        // attached solely by the addView call below.
        val view: View = inflater.inflate(R.layout.item_tag, holder.tagsContainer, false)
        val nameView: TextView = view.findViewById<View>(R.id.item_tag_name) as TextView
        val deleteView: View = view.findViewById(R.id.item_tag_delete)

        nameView.text = tag.name()
        deleteView.setOnClickListener(
            ProjectTagClickListener(project, tag, view, holder)
        )

        // Index 1 places the new tag second, after the container's existing first child.
        holder.tagsContainer.addView(view, 1)
        ViewAnimator.create(view, Transition2.EXPAND_HEIGHT).start()
    }
}
