package sources

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Supplier
import model.TextContent
import org.reactivestreams.Publisher

/** The overlay of a screenshot that the project gives no content for: an empty one. */
class DeferredSource : Supplier<Publisher<TextContent>> {
    override fun get(): Publisher<TextContent> = Flowable.just(TextContent())
}
