package app.search.ui

import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import configurator.data.ConfiguratorData

/**
 * A list of a part chooser, told by its controller of the part loaded, the loading and the items.
 */
interface PartListView {
    fun showParts(parts: List<PartChooserItem>)
    fun onPartsReset()
    fun onPartsLoading()
    fun onReloadRequested()
    fun refreshContent()
    fun updateLoadingVisibility()
    fun onTargetsChanged()
    /** The loading of the chosen parts progressed. */
    fun onProgressChanged(newProgress: ConfiguratorData.Progress)
    /** The items' own state (price, loading) changed: the list binds them again. */
    fun onRefresh() {}
}
