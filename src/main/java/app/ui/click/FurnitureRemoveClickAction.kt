/*
 * Click handler that asks the catalog presenter to delete the furniture captured at construction,
 * whichever view was clicked.
 */
package app.ui.click

import android.view.View
import catalog.CatalogView
import com.talrerel.quadenix.core.model.objects.server.Furniture

class FurnitureRemoveClickAction constructor(
    private val presenter: CatalogView,
    private val furniture: Furniture
) : Function1<View, Unit> {
    override fun invoke(source: View) {
        presenter.onFurnitureDeleted(furniture)
    }
}
