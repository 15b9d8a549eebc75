/*
 * Builds a displayed error report for a throwable, attaches the furniture it concerns, and hands
 * the state to the host activity.
 */
package app.fragments

import com.talrerel.quadenix.core.model.objects.server.Furniture
import diagnostics2.ErrorReport

class FurnitureErrorHandler(
    private val host: CatalogControllerImpl,
    private val furniture: Furniture,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        val errorState = ErrorReport.writer.displayed(throwable)
        // withFurniture is called before state is read and handled, so the handled state is taken
        // after the furniture is attached.
        errorState.withFurniture(furniture)
        host.activity!!.handle(errorState.state)
    }
}
