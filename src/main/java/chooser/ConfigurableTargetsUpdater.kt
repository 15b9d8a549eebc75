/*
 * Acts as a function on a chooser view holder that reloads the adapter's items from the
 * controller's current data. It picks the target list by the navigation item's filter, wraps each
 * target for the adapter, posts the list and flushes the holder's loading view.
 */
package chooser

import app.configurator.menu.ConfigurableTargetItem
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

public class ConfigurableTargetsUpdater(public val targets: ChooserConfigurableTargets) : (Chooser_Base.ChooserViewHolder) -> Unit by ({
  val state = targets.controller?.data()
  val configurableTargetItems = state
    ?.targets?.run {
      val menuItem = targets.navigationItem
      when (menuItem.filter) {
        ConfigurableTargetItem.TabType.ACCESSORIES -> otherTargets
        ConfigurableTargetItem.TabType.SHADES -> shadeTargets
        else -> this.targets
      }
    }

  /**
   * If the controller, its data, the target list or the adapter is null, nothing is posted and the
   * loading view is not flushed.
   */
  configurableTargetItems
    ?.let { inputSection ->
      targets.adapter
        ?.let { adapter ->
          adapter.postItems(inputSection.map { target -> adapter.ConfigurableTargetItem(target) }.toList())
          it.loadingView.flushPending()
        }
    }
})
