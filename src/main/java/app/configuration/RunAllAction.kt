/*
 * Runs the tasks in list order, then empties the list, so a repeat call does nothing.
 */
package app.configuration

class RunAllAction(private val tasks: MutableList<() -> Unit?>) : () -> Unit {
    override fun invoke() {
        for (task in tasks) {
            task.invoke()
        }
        tasks.clear()
    }
}
