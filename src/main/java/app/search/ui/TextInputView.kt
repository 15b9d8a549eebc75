package app.search.ui

/**
 * The title and search input of a part chooser, told by its controller when the chooser changed.
 */
interface TextInputView {
    fun setApplyButtonText(text: String)
    fun onChooserUpdated()
    fun handlesSearchInput(): Boolean
    fun onSearchCleared()
}
