/*
 * Picks the accessories fragment for a navigation item. ITEMS and SPRINGBOARD_ITEMS get the item
 * list, and CATEGORIES_OF_SECTION gets the category fragment. Each new fragment gets the
 * navigation item through an arguments Bundle filled by Chooser_Base.putNavigationItem, so the
 * fragment can read the item back from its arguments.
 */
package app.chooser.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.chooser.navigation.NavigationItem.DisplayMode
import app.navigation.stack.FragmentStack
import app.search.ui.BaseView
import app.search.ui.ItemListView
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.categories.ChooserCategoryAccessories
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsAccessories

/**
 * A [NavigationFactory] that can generate fragments for accessories.
 */
class AccessoriesNavigationFactory(
  fragmentContainer: Int,
  fragmentNavigationListener: ItemListView<NavigationItem>,
  fragmentManagerProvider: FragmentStack.FragmentManagerProvider,
  targetedController: BaseView.NavigationEntry
) :
  NavigationFactory(
    fragmentContainer, fragmentNavigationListener, fragmentManagerProvider, targetedController
  ) {
  /**
   * Any other mode, CONFIGURABLE_TARGETS included, throws IllegalArgumentException naming the
   * mode.
   */
  override fun createFragment(stackItem: NavigationItem): Fragment {
    return when (stackItem.displayMode) {
      // Both item modes share one fragment type.
      DisplayMode.ITEMS, DisplayMode.SPRINGBOARD_ITEMS -> {
        val fragment = ChooserItemsAccessories()
        val args = Bundle()
        Chooser_Base.putNavigationItem(args, stackItem)
        // The arguments are set before the fragment is returned, so they are in place before it is
        // attached.
        fragment.arguments = args
        fragment
      }

      DisplayMode.CATEGORIES_OF_SECTION -> {
        // The same Bundle steps as the item branch, but with the category fragment.
        val fragment: Fragment = ChooserCategoryAccessories()
        val args = Bundle()
        Chooser_Base.putNavigationItem(args, stackItem)
        fragment.arguments = args
        fragment
      }

      else -> throw IllegalArgumentException("Unsupported content type : " + stackItem.displayMode)
    }
  }
}
