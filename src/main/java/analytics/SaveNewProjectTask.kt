/*
 * Runs a plain save with keepConfigurations true and newId false, so the project gets marked saved
 * for the user.
 */
package analytics

import com.talrerel.quadenix.core.model.objects.runtime.Project

/**
 * Saves a Project keeping its Configurations.
 */
class SaveNewProjectTask(
    private val repository: ProjectRepository,
    private val project: Project,
) : () -> Unit {
    override fun invoke() {
        repository.save(project, true)
    }
}
