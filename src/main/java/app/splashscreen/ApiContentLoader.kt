/*
 * Collects a stream of value maps into one list and maps that list to catalog accesses. It then
 * hands the result, or any failure, to the catalog access owner.
 */
package app.splashscreen

import api.cache.SecondaryUserFilter
import app.catalog.LambdaMapper
import io.reactivex.rxjava3.disposables.Disposable
import data.sync.ValueMap
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.internal.operators.flowable.FlowableToListSingle

/**
 * Gets the catalog accesses from [apiContent] and hands them, or any error, to [owner].
 */
class ApiContentLoader(
    private val apiContent: Flowable<ValueMap>,
    private val owner: SplashscreenCatalogAccess,
) : () -> Disposable {
    /**
     * The list is emitted only when the source completes, so nothing reaches the owner before
     * then. A source that completes without items yields an empty list.
     */
    override fun invoke(): Disposable =
        FlowableToListSingle(apiContent)
            .map(LambdaMapper(SecondaryUserFilter, 15))
            .subscribe(
                { catalogAccesses: Any? ->
                    try {
                        @Suppress("UNCHECKED_CAST")
                        owner.setCatalogAccesses(catalogAccesses as List<app.catalog2.CatalogAccess>)
                    } catch (error: Throwable) {
                        // Exceptions thrown while storing the result, including a failed cast to
                        // List, go to the same handler as stream errors.
                        owner.handleError(error)
                    }
                },
                { owner.handleError(it) },
            )
}
