/*
 * Turns stored tags into three autocomplete adapters for the customer, login and tags fields,
 * split by tag category. Custom tags the given project already carries are left out of the tags
 * suggestions. The current login is appended to the login suggestions when no login tag matches
 * it. The result is bound to the fields by AutoCompleteBinder.
 */
package app.deeplink

import android.content.Context
import android.widget.ArrayAdapter
import app.deeplink.ProjectFormFields.InputField
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.quadenix.core.model.objects.runtime.Project
import java.util.ArrayList
import app.settings.AppParameters

class TagAdaptersFactory(
    private val context: Context,
    private val project: Project?
) : (List<LocalTag>) -> Map<ProjectFormFields.InputField, ArrayAdapter<String>> {

    override fun invoke(tags: List<LocalTag>): Map<ProjectFormFields.InputField, ArrayAdapter<String>> {
        // All three adapters exist even with no tags, so the !! lookups below hold; each wraps a
        // mutable empty list so add works.
        val adapters = mutableMapOf<ProjectFormFields.InputField, ArrayAdapter<String>>(
            InputField.CUSTOMER to ArrayAdapter(
                context,
                android.R.layout.simple_dropdown_item_1line,
                ArrayList()
            ),
            InputField.LOGIN to ArrayAdapter(
                context,
                android.R.layout.simple_dropdown_item_1line,
                ArrayList()
            ),
            InputField.TAGS to ArrayAdapter(
                context,
                android.R.layout.simple_dropdown_item_1line,
                ArrayList()
            )
        )
        // Names of custom tags already on the project; stays empty when project is null, so every
        // custom tag is suggested.
        val projectTags = mutableListOf<String>()
        project?.let {
            val existingTags = it.tagsOfCategory(ProjectTagCategory.CUSTOM)
            existingTags.forEach { tag -> projectTags.add(tag.name()) }
        }
        val login = AppParameters.getLogin()
        // False from the start when no login is stored, so a null login is never appended.
        var needAssignLogin = login != null
        for (tag in tags) {
            when {
                // A custom tag the project already has fails this branch and falls through to the
                // later category checks.
                tag.category() == ProjectTagCategory.CUSTOM.dbValue &&
                        !projectTags.contains(tag.name()) -> {
                    adapters[InputField.TAGS]!!.add(tag.name())
                }

                tag.category() == ProjectTagCategory.CUSTOMER_NAME.dbValue -> {
                    adapters[InputField.CUSTOMER]!!.add(tag.name())
                }

                tag.category() == ProjectTagCategory.USER_LOGIN.dbValue -> {
                    // Every login tag is listed; a match only stops the current login from being
                    // appended again at the end.
                    if (needAssignLogin && tag.name() == login) {
                        needAssignLogin = false
                    }
                    adapters[InputField.LOGIN]!!.add(tag.name())
                }
            }
        }
        // Example: stored login u2 with only login tag u1 gives suggestions u1 then u2; if tag u2
        // exists, u2 appears once.
        if (needAssignLogin) {
            // The current login is not among the login tags, we add it
            adapters[InputField.LOGIN]!!.add(login)
        }
        return adapters
    }
}
