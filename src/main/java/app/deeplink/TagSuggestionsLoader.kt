/*
 * When invoked, adds bookmarks for the given ids, routes completion to onSuccess and errors to
 * onError, and returns the subscribe result.
 */
package app.deeplink

import app.configurator2.AppController

class TagSuggestionsLoader(
    val ids : ArrayList<Long>,
    val onSuccess : ( success: Boolean ) -> Unit,
    val onError : ( Throwable ) -> Unit
) : ( ) -> Any? {

    override fun invoke( ) : Any?
    {
        return AppController.getBookmarkOperations( )
            .addBookmarks( ids )
            .subscribe(
                DoneCallbackRunnable( onSuccess, 0 ),
                ErrorCallbackInvoker( onError )
            )
    }
}
