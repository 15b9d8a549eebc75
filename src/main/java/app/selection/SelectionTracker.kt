package app.selection

/** Follows the selections made in the choosers; its listeners are the views that show them. */
class SelectionTracker {
    /** A view told of the tracked selections. */
    interface SelectionListener
}
