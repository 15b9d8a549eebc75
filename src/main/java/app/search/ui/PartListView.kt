package app.search.ui

import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem

/**
 * Separate calls for parts, empty, loading and hidden states.
 */
interface PartListView {
    fun showParts(parts: List<PartChooserItem>)
    fun onDataChanged()
    fun showEmpty()
    fun clearParts()
    fun showLoading()
    fun hide()
}
