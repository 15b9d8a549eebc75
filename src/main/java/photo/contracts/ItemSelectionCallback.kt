package photo.contracts

/**
 * Callback for item selection.
 */
interface ItemSelectionCallback {
    /**
     * on item selection callback with item position in list
     * @param itemPosition item position in list
     */
    fun onItemSelected(itemPosition: Int)

    /**
     * on cancel event from the GUI
     */
    fun onCancel()
}
