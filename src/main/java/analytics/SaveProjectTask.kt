/*
 * Saves the project under a new id without marking it saved for the user, then emits that id and
 * completes unless the subscriber has cancelled. Exceptions from save leave invoke without
 * reaching the emitter.
 */
package analytics

import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter

/**
 * Saves a Project and emits its id when done.
 */
class SaveProjectTask(
    private val repository: ProjectRepository,
    private val project: Project,
    private val emitter: FlowableEmitter<Long>,
) : () -> Unit {
    override fun invoke() {
        repository.save(project, false, true)

        if (!(emitter as FlowableEmitter<*>).isCancelled()) {
            emitter.onNext(project.id())
            emitter.onComplete()
        }
    }
}
