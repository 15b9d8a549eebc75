package app.bookmarks

import analytics2.AnalyticsDelegate
import analytics2.AnalyticsHub
import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import app.database.StorageHolder
import app.presenter.BasePresenter
import com.talrerel.quadenix.core.model.objects.server.Furniture
import if_.d_2
import jf.u_2
import jf.x_2
import yf.a_2
import ze.b_2

class FurnitureBookmarkRepository : BasePresenter(), BookmarkOperations {
    /**
     * The same id list drives the table removal, the BOOKMARK_REMOVED analytics and
     * AppController.applyBookmarksChanges.
     */
    override fun removeBookmarks(furnitureIds: List<Long>): b_2 {
        val table = StorageHolder.bookmarksTable()

        return applyBookmarkChange(
            furnitureIds,
            d_2({ table.removeFor(furnitureIds) }, 0),
            AnalyticsDelegate.ItemAnalyticsKey.BOOKMARK_REMOVED,
        ).e(d_2({ AppController.applyBookmarksChanges(furnitureIds) }, 0))
    }

    /**
     * Mirrors removeBookmarks, using addFor and BOOKMARK_ADDED.
     */
    override fun addBookmarks(furnitureIds: List<Long>): b_2 {
        val table = StorageHolder.bookmarksTable()

        return applyBookmarkChange(
            furnitureIds,
            d_2({ table.addFor(furnitureIds) }, 0),
            AnalyticsDelegate.ItemAnalyticsKey.BOOKMARK_ADDED,
        ).e(d_2({ AppController.applyBookmarksChanges(furnitureIds) }, 0))
    }

    /**
     * Analytics are tracked once for each Furniture that observeFurniture yields for ids. A null
     * analyticsKey goes to trackFurniture unchanged.
     */
    private fun applyBookmarkChange(
        ids: List<Long>,
        change: b_2,
        analyticsKey: AnalyticsDelegate.ItemAnalyticsKey?,
    ): b_2 {
        return change.m(a_2.a).e(
            u_2(
                x_2(
                    DataLayerRegistry.catalogData
                        .observeFurniture(ids),
                ) { furniture: Furniture ->
                    AnalyticsHub
                        .getConfiguratorAnalytics()
                        .trackFurniture(analyticsKey, furniture)
                },
            ),
        ).m(a_2.a)
            .i(AppController.services().uiScheduler)
    }
}
