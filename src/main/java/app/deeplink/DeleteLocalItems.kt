package app.deeplink

import app.configurator2.AppController
import app.bookmarks.FurnitureBookmarkRepository

/**
 * Removes bookmarks by id. The repository must be a FurnitureBookmarkRepository or the cast
 * throws.
 */
class DeleteLocalItems(
    val ids: ArrayList<Long>,
    val onSuccess: (result: Boolean) -> Unit,
    val onError: (throwable: Throwable) -> Unit
) : () -> Any {

  /** Removes the given ids and reports the outcome to the callbacks */
  override operator fun invoke() =
      (AppController.getBookmarkOperations() as FurnitureBookmarkRepository)
          .removeBookmarks(ids)
          .subscribe(DoneCallbackRunnable(onSuccess, 0), ThrowableConsumerAction(onError))
}
