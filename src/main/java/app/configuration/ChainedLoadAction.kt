/*
 * Subscribes a load with a finally step and returns the subscription. On success, finishTasks run
 * and then completeTasks. The finally step runs onFinish and completeTasks after success, error or
 * disposal. startLoad passes runners that empty their lists, so a task run on success is not
 * repeated by the finally step.
 */
package app.configuration

import app.fragments.ConsumerAdapter as RxFunctionAdapter
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.operators.single.SingleDoFinally

class ChainedLoadAction(
    private val load: Single<*>,
    private val onFinish: () -> Unit,
    private val completeTasks: () -> Unit,
    private val finishTasks: MutableList<() -> Unit?>
) : () -> Any {
    override fun invoke(): Any {
        val finallyAction = Action { onFinish(); completeTasks() }
        val withFinally: Single<*> = SingleDoFinally(load, finallyAction)
        val onSuccess = Consumer<Any> { RunAllAction(finishTasks)(); completeTasks() }
        val onError = FailureCallback(completeTasks)
        return withFinally.subscribe(onSuccess, RxFunctionAdapter(onError, 18))
    }
}
