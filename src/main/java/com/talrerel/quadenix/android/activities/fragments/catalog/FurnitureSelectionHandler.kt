package com.talrerel.quadenix.android.activities.fragments.catalog

import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * This class is responsible for toggling the first received furniture on the fragment's controller
 */
class FurnitureSelectionHandler(
    private val fragment: CatalogParametricItemCountOptissimeFragment
) : (List<Furniture>) -> Unit {
    override fun invoke(furniture: List<Furniture>) {
        // Only the first furniture is toggled. An empty list or a null controller does nothing.
        furniture.firstOrNull()?.also { closestFurniture ->
            fragment.controller?.onFurnitureToggled(closestFurniture, true)
        }
    }
}
