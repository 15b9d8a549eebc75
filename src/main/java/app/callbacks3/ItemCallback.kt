package app.callbacks3

import app.caldaro.ProjectSummary

/**
 * Receives the project creation dialog's option clicks; items may be null.
 */
interface ItemCallback {

    /**
     * Called when the new project option is clicked
     */
    fun onNewProjectClicked()

    /**
     * Called when the empty option is clicked
     */
    fun onEmptyClicked()

    /**
     * Called when an item was added
     */
    fun onItemAdded(item: ProjectSummary?)

    /**
     * Called when an item was removed
     */
    fun onItemRemoved(item: ProjectSummary?)

}
