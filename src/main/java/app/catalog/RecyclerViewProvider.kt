package app.catalog

import androidx.recyclerview.widget.RecyclerView
import ui.widgets.ResourceAwareViewHolder

/**
 * Gives a screen's recycler to code that asks its view holder for one (span count, first visible
 * item).
 */
class RecyclerViewProvider(private val recyclerView: RecyclerView) : (ResourceAwareViewHolder) -> RecyclerView {
    override fun invoke(holder: ResourceAwareViewHolder): RecyclerView = recyclerView
}
