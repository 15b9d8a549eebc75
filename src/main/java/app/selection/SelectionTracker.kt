package app.selection

/** Follows the selections made in the choosers; its listeners are the views that show them. */
class SelectionTracker {
    /** A view told of the tracked selections. */
    interface SelectionListener

    /** The chooser selection last tracked (the chooser navigation's root section selection). */
    var selection: Any? = null
        private set

    fun track(selection: Any) {
        this.selection = selection
    }
}
