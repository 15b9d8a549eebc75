/*
 * Serializable snapshot of a project's display fields. It starts marked new with an empty name;
 * loadFromProject clears isNew and copies the photo, the name and the first customer-name and
 * user-login tags from the project.
 */
package app.caldaro

import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project
import java.io.Serializable

class ProjectSummary : Serializable {
    var photo: String? = null
    var name: String = ""
    var customerTag: LocalTag? = null
    var userLoginTag: LocalTag? = null
    var isNew = true

    fun loadFromProject(project: Project) {
        isNew = false
        photo = project.photo()
        name = project.name()
        customerTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        userLoginTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
    }
}
