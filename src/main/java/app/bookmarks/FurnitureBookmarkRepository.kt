/*
 * Adds or removes furniture bookmarks as one lazy Rx Completable. First the storage change runs on
 * the IO scheduler. Then each Furniture the data layer yields for the ids is reported to
 * analytics. Then the chooser presenter gets the same ids through setCategoryIds. Both public
 * methods share applyBookmarkChange and differ only in the storage call and the analytics key, and
 * an error at any step skips the later ones.
 */
package app.bookmarks

import analytics2.AnalyticsDelegate
import analytics2.AnalyticsHub
import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import app.database.StorageHolder
import app.presenter.BasePresenter
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.internal.operators.flowable.FlowableMap
import io.reactivex.rxjava3.schedulers.Schedulers

class FurnitureBookmarkRepository : BasePresenter(), BookmarkOperations {
    override fun removeBookmarks(furnitureIds: List<Long>): Completable {
        val table = StorageHolder.bookmarkStorage

        // setCategoryIds runs only after the analytics stream completes, on the thread that
        // delivers that completion, which observeOn in applyBookmarkChange makes the UI scheduler.
        return applyBookmarkChange(
            furnitureIds,
            Completable.fromRunnable({ table.removeFor(furnitureIds) }),
            AnalyticsDelegate.ItemAnalyticsKey.BOOKMARK_REMOVED,
        ).andThen(Completable.fromRunnable({ AppController.getChooserState().presenter.setCategoryIds(furnitureIds) }))
    }

    override fun addBookmarks(furnitureIds: List<Long>): Completable {
        val table = StorageHolder.bookmarkStorage

        return applyBookmarkChange(
            furnitureIds,
            Completable.fromRunnable({ table.addFor(furnitureIds) }),
            AnalyticsDelegate.ItemAnalyticsKey.BOOKMARK_ADDED,
        ).andThen(Completable.fromRunnable({ AppController.getChooserState().presenter.setCategoryIds(furnitureIds) }))
    }

    /**
     * Analytics are tracked once for each Furniture that observeByIds yields for ids, as an
     * immediate product action.
     */
    private fun applyBookmarkChange(
        ids: List<Long>,
        change: Completable,
        analyticsKey: AnalyticsDelegate.ItemAnalyticsKey,
    ): Completable {
        // andThen subscribes to observeByIds only after the storage change completes, so the
        // lookup starts after the write has finished. fromPublisher completes only when that
        // Flowable completes and drops the mapped values, which serve only the tracking call.
        return change.subscribeOn(Schedulers.io()).andThen(
            Completable.fromPublisher(
                FlowableMap(
                    DataLayerRegistry.furnitureData
                        .observeByIds(ids),
                ) { furniture: Furniture ->
                    AnalyticsHub
                        .configuratorAnalytics
                        .trackProductAction(analyticsKey, furniture)
                },
            ),
        ).subscribeOn(Schedulers.io())
            .observeOn(AppController.current().uiScheduler())
    }
}
