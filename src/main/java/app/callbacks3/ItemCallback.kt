package app.callbacks3

import app.caldaro.ProjectSummary

/**
 * Reports the start and end of an operation and each item added or removed; items may be null.
 */
interface ItemCallback {

    /**
     * Called when starting doing the operation
     */
    fun onStart2()

    /**
     * Called when finished doing the operation
     */
    fun onStop2()

    /**
     * Called when an item was added
     */
    fun onItemAdded(item: ProjectSummary?)

    /**
     * Called when an item was removed
     */
    fun onItemRemoved(item: ProjectSummary?)

}
