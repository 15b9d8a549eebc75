/*
 * Fades a chooser holder's placeholder view in while the item list can still scroll and out once
 * it cannot. The holder's pendingRefresh flag records the last state animated to, so a fade starts
 * only when the scroll state changes and repeated calls with the same state do nothing.
 */
package app.chooser

import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base

/**
 * Animates the alpha of the holder's placeholder view to [Transition2.ALPHA_IN] or [Transition2.ALPHA_OUT]
 * depending on whether the item list can still scroll.
 */
class ChooserScrollFadeAction(private val chooserItems: ChooserItems_Base) : (Chooser_Base.ChooserViewHolder) -> Unit {
  override fun invoke(holder: Chooser_Base.ChooserViewHolder) {
    // Single-column lists are checked on the horizontal axis and all other layouts on the vertical
    // axis.
    val isScrollAvailable = if (chooserItems.isSingleColumn) {
      holder.dataRecycler.canScrollHorizontally(0)
    } else {
      holder.dataRecycler.canScrollVertically(0)
    }
    holder.placeholderView?.let { placeholderView ->
      if (isScrollAvailable != holder.pendingRefresh) {
        ViewAnimator.create(placeholderView, if (isScrollAvailable) { Transition2.ALPHA_IN } else { Transition2.ALPHA_OUT }).start()
        holder.pendingRefresh = isScrollAvailable
      }
    }
  }
}
