package analytics

import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter

/**
 * This Task associates Configurations with a Project in the local db.
 */
class ConfigureProjectTask(
    private val repository: ProjectRepository,
    private val project: Project,
    private val emitter: FlowableEmitter<Project>,
) : () -> Unit {
    override fun invoke() {
        // Called with an empty list before the links are rebuilt from the project's
        // configurations.
        repository.localData.removeItems(project.id(), emptyList())

        // Add links between the Project and its Configurations.
        val configurationsIds: MutableList<Long> = ArrayList()

        for (c in project.allConfigurations()) {
            // Breaking out early still adds the keys gathered so far.
            if ((emitter as FlowableEmitter<*>).isCancelled()) {
                break
            }
            // Set the id of the Configuration to save.
            val configurationLoader = repository.configurationData
            c.id = configurationLoader.saveConfiguration(c)

            configurationsIds.add(c.id)
        }

        repository.localData.addItems(
            project.id(),
            configurationsIds,
        )

        // onNext and onComplete are skipped when c() returns true.
        if (!(emitter as FlowableEmitter<*>).isCancelled()) {
            emitter.onNext(project)
            emitter.onComplete()
        }
    }
}
