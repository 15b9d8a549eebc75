package app.splashscreen

import app.catalog.LambdaMapper
import data.sync.ValueMap
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.internal.operators.flowable.FlowableToListSingle

/**
 * Gets the catalog accesses from [apiContent] and hands them, or any error, to [owner].
 */
class ApiContentLoader(
    private val apiContent: Flowable<ValueMap>,
    private val owner: SplashscreenCatalogAccess,
) : () -> Any {
    override fun invoke(): Any =
        FlowableToListSingle(apiContent)
            .map(LambdaMapper)
            .subscribe(
                { catalogAccesses ->
                    try {
                        // Errors thrown while setting the accesses go to the same handler as
                        // errors from the source.
                        owner.setCatalogAccesses(catalogAccesses)
                    } catch (error: Throwable) {
                        owner.handleError(error)
                    }
                },
                { owner.handleError(it) },
            )
}
