package app.fragments

import app.configurator3.PartChooser

class ChooserResultHandler(
    private val host: PartChooserController,
    private val onComplete: () -> Unit,
) : (PartChooser.ChooserSearchResult) -> Unit {
    override fun invoke(chooserResult: PartChooser.ChooserSearchResult) {
        host.data().subtitle = host.data().configuration?.subtitle
        // The back-stack refresh is posted to the UI thread, and the rest runs on the calling
        // thread.
        host.activity!!.runOnUiThread {
            host.onBackStackChanged()
        }
        if (host.isSearchActive()) {
            host.data().run {
                // While searching, filters are reset and each category id maps to the selected
                // categories.
                clearFilters()
                chooserResult.categoryIds.forEach { categoryId ->
                    categoryFilters[categoryId.toLong()] =
                        chooserResult.selectedCategories
                }
                searchItems = chooserResult.searchItems
            }
        } else {
            host.data().run {
                selectedCategories = chooserResult.selectedCategories
                searchItems = chooserResult.searchItems
            }
        }
        PartChooserController.getListeners(host).chooserView?.onConfigurationChanged(host.data().configuration!!)
        // Views refresh only when the host is ready and a refresh is pending.
        if (host.ready && host.data().refreshPending) {
            PartChooserController.refreshViewsOf(host)
        }
        onComplete.invoke()
    }
}
