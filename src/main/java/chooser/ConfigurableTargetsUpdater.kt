package chooser

import app.configurator.menu.ConfigurableTargetItem
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

/**
 * Implements the view-holder callback by delegating to a lambda. Inside it, `it` is the holder
 * passed in.
 */
public class ConfigurableTargetsUpdater(public val targets: ChooserConfigurableTargets) : (Chooser_Base.ChooserViewHolder) -> Unit by ({
  val state = targets.controller?.data()
  val configurableTargetItems = state
    ?.chooserTargets?.run {
      // The navigation item's tab type picks the list: ACCESSORIES and SHADES get their own, and
      // any other tab gets all.
      val menuItem = targets.getNavigationItem()
      when (menuItem.tabType) {
        ConfigurableTargetItem.TabType.ACCESSORIES -> accessories
        ConfigurableTargetItem.TabType.SHADES -> shades
        else -> all
      }
    }

  /**
   * If the controller, its data, the target lists or the adapter is null, nothing is posted and
   * the loading view stays shown.
   */
  configurableTargetItems
    ?.let { inputSection ->
      ChooserConfigurableTargets.adapterOf(targets)
        ?.let { adapter ->
          adapter.postItems(inputSection.map { target -> app.configurator.menu.ConfigurableTargetItem(target) }.toList())
          it.loadingView.hide()
        }
    }
})
