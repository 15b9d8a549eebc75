/*
 * Builds the configurable-targets list fragment and passes the navigation item to it through an
 * arguments Bundle filled by Chooser_Base.putNavigationItem.
 */
package app.chooser.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.stack.FragmentStack
import app.search.ui.BaseView
import app.search.ui.ItemListView
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

/**
 * A [NavigationFactory] that can generate fragments for configurable targets.
 */
class ConfigurableTargetsNavigationFactory(
  fragmentContainer: Int,
  fragmentNavigationListener: ItemListView<NavigationItem>,
  fragmentManagerProvider: FragmentStack.FragmentManagerProvider,
  targetedController: BaseView.NavigationEntry
) :
  NavigationFactory(
    fragmentContainer,
    fragmentNavigationListener,
    fragmentManagerProvider,
    targetedController
  ) {
  /**
   * displayMode is never checked here. Every item, whatever its mode, gets a
   * ChooserConfigurableTargets fragment, so unlike the accessories, shades and themes factories
   * this one never throws.
   */
  override fun createFragment(stackItem: NavigationItem): Fragment {
    val list = ChooserConfigurableTargets()
    val args = Bundle()
    Chooser_Base.putNavigationItem(args, stackItem)
    list.arguments = args
    return list
  }
}
