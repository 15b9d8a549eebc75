/*
 * Click handler that forwards a tap on any view to the catalog presenter as a click on the
 * furniture captured at construction.
 */
package app.ui.click

import android.view.View
import catalog.CatalogView
import com.talrerel.quadenix.core.model.objects.server.Furniture

class FurnitureDescribeClickAction constructor(
    private val presenter: CatalogView,
    private val furniture: Furniture
) : Function1<View, Unit> {
    override fun invoke(source: View) {
        presenter.onFurnitureClicked(furniture)
    }
}
