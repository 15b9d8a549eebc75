package app.configurator

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable

internal object ListBuffering : (MutableList<Any?>?) -> Flowable<Any> {

    /**
     * The items (configurations, the rows of a server list) are emitted as a Flowable, buffering
     * without limit when downstream requests fall behind.
     */
    override fun invoke(configurations: MutableList<Any?>?): Flowable<Any> {
        return Flowable.create(
                { emitter -> configurations?.forEach { emitter.onNext(it!!) }; emitter.onComplete() },
                BackpressureStrategy.BUFFER
        )
    }
}
