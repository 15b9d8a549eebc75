package app.splashscreen

import app.catalog.LambdaMapper
import data.sync.ValueMap

/**
 * Gets the catalog accesses from [apiContent] and hands them, or any error, to [owner].
 */
class ApiContentLoader(
    private val apiContent: ze.f<ValueMap>,
    private val owner: SplashscreenCatalogAccess,
) : () -> Any {
    override fun invoke(): Any =
        jf.o0(apiContent)
            .j(LambdaMapper)
            .l(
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
