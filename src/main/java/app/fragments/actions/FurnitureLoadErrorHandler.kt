/*
 * Turns a load failure into an error report tagged with the given furniture. It then passes the
 * report's state to the bookmarks fragment's message display.
 */
package app.fragments.actions

import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment
import com.talrerel.quadenix.core.model.objects.server.Furniture
import diagnostics2.ErrorReport

class FurnitureLoadErrorHandler(
	private val fragment: BookmarksFragment,
	private val furniture: Furniture
) : (Throwable) -> Unit {
	override fun invoke(throwable: Throwable) {
		// The !! throws NullPointerException if messageDisplay is null when the failure arrives.
		val reportHandler = fragment.messageDisplay!!
		val report = ErrorReport.fromThrowable(throwable)
		report.withFurniture(furniture)
		reportHandler.handle(report.state)
	}
}
