/*
 * Runs each task in list order, then clears the list, so a second call runs nothing.
 */
package app.configuration

class RunAllOnceAction(private val tasks: MutableList<() -> Unit>) : () -> Unit {
    override fun invoke() {
        for (task in tasks) {
            task.invoke()
        }
        tasks.clear()
    }
}
