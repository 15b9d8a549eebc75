package app.configuration

import app.fragments.ConsumerAdapter as RxFunctionAdapter
import tasks.CompletionAction
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.operators.single.SingleDoFinally

/**
 * completeTasks is wired into the finally, success and error paths. Callers must make it
 * idempotent, as startLoad does with RunAllOnceAction.
 */
class ChainedLoadAction(
    private val load: Single<*>,
    private val onFinish: () -> Unit,
    private val completeTasks: () -> Unit,
    private val finishTasks: MutableList<() -> Unit?>
) : () -> Any {
    override fun invoke(): Any {
        val finallyAction = CompletionAction(onFinish, completeTasks, 3)
        val withFinally: Single<*> = SingleDoFinally(load, finallyAction)
        val onSuccess = com.google.android.datatransport.runtime.scheduling.jobscheduling.d_2(finishTasks, completeTasks, 1)
        val onError = QueueErrorHandler(completeTasks)
        return withFinally.l(onSuccess, RxFunctionAdapter(onError, 18))
    }
}
