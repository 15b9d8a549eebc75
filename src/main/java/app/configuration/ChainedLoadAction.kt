package app.configuration

import adapters.RxFunctionAdapter
import tasks.CompletionAction

/**
 * completeTasks is wired into the finally, success and error paths. Callers must make it
 * idempotent, as startLoad does with RunAllOnceAction.
 */
class ChainedLoadAction(
    private val load: ze.z_2<*>,
    private val onFinish: () -> Unit,
    private val completeTasks: () -> Unit,
    private val finishTasks: MutableList<() -> Unit?>
) : () -> Any {
    override fun invoke(): Any {
        val finallyAction = CompletionAction(onFinish, completeTasks, 3)
        val withFinally: ze.z_2<*> = nf.c_2(load, finallyAction)
        val onSuccess = com.google.android.datatransport.runtime.scheduling.jobscheduling.d_2(finishTasks, completeTasks, 1)
        val onError = QueueErrorHandler(completeTasks)
        return withFinally.l(onSuccess, RxFunctionAdapter(onError, 18))
    }
}
