package com.talrerel.quadenix.android.activities.fragments.catalog

import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * Receives the displayable furniture of the optissime category: the first one is shown in 3D with
 * the door count and width just chosen (the controller reads them from its selection data).
 */
internal class OptissimeFurnitureListener(
    private val fragment: CatalogParametricItemCountOptissimeFragment,
) : (List<Furniture>) -> Unit {
    override fun invoke(furnitures: List<Furniture>) {
        val furniture = furnitures.firstOrNull()
        if (furniture == null) {
            OptissimeFurnitureErrorListener(fragment)(IllegalStateException("No furniture in the optissime category"))
            return
        }
        fragment.controller?.onFurnitureToggled(furniture, true)
    }
}
