package bookmarks

import app.configurator.DisposableRegistry
import app.configurator2.AppController
import app.database.StorageHolder
import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * Removes [furniture] from the bookmarks when it is bookmarked, adds it otherwise. The change runs
 * under one key of [subscriptions], so a new toggle replaces one still pending; [onDone] receives
 * whether the furniture is bookmarked afterwards, on the UI scheduler.
 */
fun toggleBookmark(
    furniture: Furniture,
    subscriptions: DisposableRegistry,
    onDone: (Boolean) -> Unit,
    onError: (Throwable) -> Unit,
) {
    val bookmarked = furniture.id() in StorageHolder.bookmarkStorage
    val ids = listOf(furniture.id())
    val operations = AppController.getBookmarkOperations()
    val change = if (bookmarked) operations.removeBookmarks(ids) else operations.addBookmarks(ids)
    subscriptions.replaceWith("ToggleBookmark") {
        change.observeOn(AppController.current().uiScheduler())
            .subscribe({ onDone(!bookmarked) }, { onError(it) })
    }
}
