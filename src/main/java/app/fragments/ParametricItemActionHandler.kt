/*
 * Handles add and remove actions on parametric catalog items for a CatalogControllerImpl host.
 * Both callbacks return early until the host is ready and its activity is not busy. Adding
 * redisplays a dimensions item in its item-count mode, and removing acts on the item's end action.
 * host must be set before either callback runs, or the !! throws.
 */
package app.fragments

import catalog.ItemSelectionHandler
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

class ParametricItemActionHandler : ItemSelectionHandler {
    var host: CatalogControllerImpl? = null
    override fun onItemAdded(origin: CatalogItem) {
        if (!host!!.ready) {
            return
        }
        if (host!!.activity!!.isBusy()) {
            return
        }
        // For example, a PARAMETRIC_DIMENSIONS_OPTISSIME item is redisplayed as
        // PARAMETRIC_ITEM_COUNT_OPTISSIME; any other mode throws IllegalArgumentException.
        val targetDisplayMode = when (origin.displayMode) {
            CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS -> CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT
            CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME -> CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME
            else -> throw IllegalArgumentException("Unsupported parametric item : ${origin.displayMode}")
        }
        // If the host has no items, the redisplay is skipped.
        host!!.data().items?.displayItem(CatalogItem.withDisplayMode(origin, targetDisplayMode))
    }

    override fun onItemRemoved(origin: CatalogItem) {
        if (!host!!.ready) {
            return
        }
        if (host!!.activity!!.isBusy()) {
            return
        }
        // endAction must be non-null; VISUALIZE and ADD_TO_CART also need a configuration, and
        // VISUALIZE needs its furniture too.
        when (origin.endAction!!) {
            CatalogItem.EndAction.VISUALIZE -> host!!.onFurnitureToggled(origin.configuration!!.furniture()!!, true)

            // DISPLAY_CATEGORY redisplays the item so that it shows its direct children.
            CatalogItem.EndAction.DISPLAY_CATEGORY -> host!!.data().items?.displayItem(
                CatalogItem.withDisplayMode(
                    origin,
                    CatalogItem.DisplayMode.DIRECT_CHILDREN,
                ),
            )

            CatalogItem.EndAction.ADD_TO_CART -> host!!.onFurnitureFlagged(origin.configuration!!.furniture(), true)

            else -> throw IllegalArgumentException("Unsuported parametric end action : ${origin.endAction}")
        }
    }

    /**
     * One selection state lives for the whole life of the handler, and data() returns that same
     * instance.
     */
    private val dataHolder = ItemSelectionHandler.SelectionState()
    override fun data() = this.dataHolder

    companion object
}
