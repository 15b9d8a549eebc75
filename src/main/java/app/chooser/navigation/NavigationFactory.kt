package app.chooser.navigation

import app.navigation.stack.FragmentStack
import app.search.ui.BaseView
import app.search.ui.ItemListView

/**
 * The class that generates fragments for the navigation items.
 * The factory creates the fragment associated to each specific context.
 */
abstract class NavigationFactory(
  fragmentContainer: Int,
  fragmentNavigationListener: ItemListView<NavigationItem>,
  fragmentManagerProvider: FragmentStack.FragmentManagerProvider,
  targetedController: BaseView.NavigationEntry
) :
  FragmentStack<NavigationItem>(
    fragmentContainer, fragmentNavigationListener, fragmentManagerProvider, targetedController
  ) {
  override fun keyOf(stackItem: NavigationItem): String {
    // The tag joins mode, controller, section and item, e.g.
    // NavigationFragmentTag_ITEMS_<controller>_nosection_-1 with no section or item ID.
    return "NavigationFragmentTag_${stackItem.displayMode.name}_${targetedController.name}_${stackItem.sectionId ?: "nosection"}_${stackItem.getItemId()}"
  }
}
