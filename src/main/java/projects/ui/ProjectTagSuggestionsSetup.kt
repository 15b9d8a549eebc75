package projects.ui

import app.deeplink.LoadProjectTags
import app.deeplink.ProjectFormFields
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment

/**
 * Registers a new tag suggestions load for the search fields of the project view.
 */
class ProjectTagSuggestionsSetup(val fragment: ProjectFragment) :
    (ProjectFragment.ProjectViewHolder) -> Unit {

    override fun invoke(holder: ProjectFragment.ProjectViewHolder) {
        // Keyed by the tag-suggestions topic, so this load replaces any earlier one for that topic
        // instead of adding another.
        fragment.disposableRegistry.replaceWith(
            ProjectFormFields.SuggestionTopic.TAGS_SUGGESTIONS,
            LoadProjectTags(holder.context, null,
                holder.searchDelegate.searchFieldsAsProjectInputs, fragment.messageDisplay!!)
        )
    }
}
