package errors

/** Report context: the project state that the configurator is about to apply. */
class ProjectStateContext(private val pendingState: Any?) {
    override fun toString() = "pending project state: $pendingState"
}
