/*
 * Keeps coroutine jobs grouped by key so they can be cancelled together. Every map access goes
 * through withJobs, which locks the map; the lock is reentrant, so submitJob can call launchJob
 * while holding it. Jobs remove themselves from their key's list when they complete, and submitJob
 * cancels a key's earlier jobs before launching a new one.
 */
package app.configurator

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class JobRegistry(
        val scope: CoroutineScope,
) {
    private val jobsByKey = HashMap<Any, MutableList<Job>>()

    fun withJobs(block: (MutableMap<Any, MutableList<Job>>) -> Unit) {
        synchronized(jobsByKey) {
            block(jobsByKey)
        }
    }

    fun launchJob(key: Any, block: CoroutineScope.() -> Job) {
        val job = block(scope)
        withJobs { jobs -> jobs.getOrPut(key) { mutableListOf() }.add(job) }
        // Drop the job from its key once it completes
        job.invokeOnCompletion {
            withJobs { jobs -> jobs[key]?.remove(job) }
        }
    }

    fun submitJob(key: Any, dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit): Unit = withJobs {
        val previousJobs = it.getOrPut(key) { mutableListOf() }
        previousJobs.forEach {
            if (!it.isCancelled) {
                it.cancel()
            }
        }
        // Cancelled jobs may still be finishing; clearing here means their later remove calls find
        // nothing.
        previousJobs.clear()

        launchJob(key) {
            launch(dispatcher, block = block)
        }
    }

    fun cancelJobs(key: Any): Unit = withJobs {
        it.remove(key)?.forEach { if (!it.isCancelled) it.cancel() }
    }

    /**
     * Cancels without removing entries; each list empties as its jobs complete.
     */
    fun cancelAll() =
            withJobs { map ->
                map.values.flatten().forEach {
                    if (!it.isCancelled) {
                        it.cancel()
                    }
                }
            }

    /**
     * Jobs started here are not recorded under any key, so only cancelling the scope reaches them.
     */
    fun launchIn(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit) {
        scope.launch(context, block = block)
    }

    /** Launches [job] in the scope and files it under its key. */
    fun launch(job: configurator.KeyedJob) = launchJob(job.key) { job.launcher(this) }

    fun cancel(key: Any) = cancelJobs(key)

    /** Same as submitJob: one live job under the key. */
    fun launch(key: Any, dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit) =
        submitJob(key, dispatcher, block)
}
