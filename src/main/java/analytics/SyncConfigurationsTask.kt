/*
 * Brings a project's configuration links in line with an edit. It unlinks the given linked
 * configurations, saves the edited ones and links their returned ids, deletes the removed
 * configurations, and then emits the project unless the subscriber has cancelled.
 */
package analytics

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter

class SyncConfigurationsTask(
    private val linkedConfigurations: Collection<Configuration>,
    private val emitter: FlowableEmitter<Project>,
    private val repository: ProjectRepository,
    private val project: Project,
    private val savedConfigurations: Collection<Configuration>,
    private val deletedConfigurations: Collection<Configuration>,
) : () -> Unit {
    override fun invoke() {
        // Only the unlinking is skipped on cancellation; saving, linking and deleting below still
        // run.
        if (linkedConfigurations.isNotEmpty()
            && !(
                emitter as FlowableEmitter<*>
            ).isCancelled()
        ) {
            repository.localData.removeItems(
                project.id(),
                linkedConfigurations.map { it.id },
            )
        }

        // Save the edited Configurations and link them to the Project.
        val ids = savedConfigurations.map {
            // Each id returned by saveConfiguration is written back onto its configuration before
            // being linked.
            it.id = repository.configurationData.saveConfiguration(it)
            it.id
        }
        repository.localData.addItems(
            project.id(),
            ids,
        )

        // Remove deleted Configurations.
        deletedConfigurations.map {
            // Each removed configuration is deleted by its current id.
            repository.configurationData.configurationDao().delete(it.id)
        }

        if (!(emitter as FlowableEmitter<*>).isCancelled()) {
            emitter.onNext(project)
            emitter.onComplete()
        }
    }
}
