package configurator.managers

import java.util.Timer
import java.util.TimerTask

/**
 * The AR warnings of the configurator: a warning is pending while tracking is lost and shows once
 * it has lasted [DELAY_MS]. The timer exists between onStart and onStop.
 */
class Warnings : TaskManager<Warnings>() {
    val timer = TaskTimer()

    /** Holds the scheduled warning tasks by key and the timer that runs them. */
    class TaskTimer {
        val tasks = HashMap<Any, TimerTask>()
        var timer: Timer? = null

        /** Replaces the task under the key; nothing runs while no timer exists. */
        fun schedule(key: Any, delayMs: Long, action: () -> Unit) {
            synchronized(tasks) {
                tasks.remove(key)?.cancel()
                val current = timer ?: return
                val task = object : TimerTask() {
                    override fun run() {
                        val live = synchronized(tasks) {
                            if (tasks[key] === this) tasks.remove(key) != null else false
                        }
                        if (live) action()
                    }
                }
                tasks[key] = task
                current.schedule(task, delayMs)
            }
        }

        fun cancel(key: Any) {
            synchronized(tasks) { tasks.remove(key)?.cancel() }
        }
    }

    enum class Status {
        IDLE,
        PENDING,
        SHOWN,
    }

    enum class Visibility {
        HIDDEN,
        VISIBLE,
    }

    companion object {
        const val DELAY_MS = 3000L
    }
}
