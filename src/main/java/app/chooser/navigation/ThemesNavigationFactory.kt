/*
 * Builds the themes item-list fragment for ITEMS and SPRINGBOARD_ITEMS and passes the item through
 * an arguments Bundle. There is no themes category fragment, so CATEGORIES_OF_SECTION throws here,
 * unlike in the accessories and shades factories.
 */
package app.chooser.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.chooser.navigation.NavigationItem.DisplayMode
import app.navigation.stack.FragmentStack
import app.search.ui.BaseView
import app.search.ui.ItemListView
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsThemes

/**
 * A [NavigationFactory] that can generate fragments for themes.
 */
class ThemesNavigationFactory(
  fragmentContainer: Int,
  fragmentNavigationListener: ItemListView<NavigationItem>,
  fragmentManagerProvider: FragmentStack.FragmentManagerProvider,
  targetedController: BaseView.NavigationEntry
) :
  NavigationFactory(
    fragmentContainer, fragmentNavigationListener, fragmentManagerProvider, targetedController
  ) {
  override fun createFragment(stackItem: NavigationItem): Fragment {
    // when is a statement here, not an expression, so the item branch returns directly and the
    // else branch throws IllegalArgumentException.
    when (stackItem.displayMode) {
      DisplayMode.ITEMS, DisplayMode.SPRINGBOARD_ITEMS -> {
        val list: Fragment = ChooserItemsThemes()
        val args = Bundle()
        Chooser_Base.putNavigationItem(args, stackItem)
        list.arguments = args
        return list
      }
      else -> throw IllegalArgumentException("Unsupported content type : " + stackItem.displayMode)
    }
  }
}
