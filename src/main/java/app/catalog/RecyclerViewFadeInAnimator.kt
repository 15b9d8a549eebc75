package app.catalog

import androidx.recyclerview.widget.RecyclerView
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import ui.widgets.ResourceAwareViewHolder

/**
 * Fades a screen's recycler back in once its data is shown (it is hidden while loading).
 */
class RecyclerViewFadeInAnimator(private val recyclerView: RecyclerView) : (ResourceAwareViewHolder) -> Unit {
    override fun invoke(holder: ResourceAwareViewHolder) {
        ViewAnimator.create(recyclerView, Transition2.ALPHA_IN).start()
    }
}
