/*
 * Applies a part-chooser search result to the host's data, notifies the chooser listener,
 * refreshes the views when a reset is pending, and then runs the completion callback. How the
 * selections are written depends on whether the host's search is active.
 */
package app.fragments

import app.configurator3.PartChooser

class ChooserResultHandler(
    private val host: PartChooserController,
    private val onComplete: () -> Unit,
) : (PartChooser.ChooserSearchResult) -> Unit {
    override fun invoke(chooserResult: PartChooser.ChooserSearchResult) {
        // Guidance becomes null when no chooser configuration is set.
        host.data().guidance = host.data().chooserConfiguration?.subtitle
        // Clearing the search is posted to the UI thread, so it may run after the data updates
        // below.
        host.activity!!.runOnUiThread {
            host.onSearchCleared()
        }
        if (host.isSearchActive()) {
            host.data().run {
                clearFilters()
                // Filters are cleared first; then every category id maps to the same
                // selectedCategories list object, not to a copy.
                chooserResult.categoryIds.forEach { categoryId ->
                    selectionsByCategory[categoryId.toLong()] =
                        chooserResult.selectedCategories
                }
                searchItems = chooserResult.searchItems
            }
        } else {
            host.data().run {
                // With no active search, the selections are replaced by a mutable copy of the
                // result's categories.
                selections = chooserResult.selectedCategories.toMutableList()
                searchItems = chooserResult.searchItems
            }
        }
        PartChooserController.getListeners(host).chooserListener?.onConfigurationLoaded(host.data().chooserConfiguration)
        // Views refresh only when the host is ready and a reset has been flagged.
        if (host.ready && host.data().resetPending) {
            PartChooserController.refreshViewsOf(host)
        }
        onComplete.invoke()
    }
}
