package app.bookmarks

import io.reactivex.rxjava3.core.Completable

/** Adds and removes furniture bookmarks; each change completes once stored. */
interface BookmarkOperations {
    fun removeBookmarks(furnitureIds: List<Long>): Completable

    fun addBookmarks(furnitureIds: List<Long>): Completable
}
