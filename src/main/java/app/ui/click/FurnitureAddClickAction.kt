/*
 * Click handler that reports the furniture captured at construction to the catalog presenter as
 * toggled.
 */
package app.ui.click

import android.view.View
import catalog.CatalogView
import com.talrerel.quadenix.core.model.objects.server.Furniture

class FurnitureAddClickAction constructor(
    private val presenter: CatalogView,
    private val furniture: Furniture
) : Function1<View, Unit> {
    override fun invoke(source: View) {
        // The second argument is fixed to false for every click.
        presenter.onFurnitureToggled(furniture, false)
    }
}
