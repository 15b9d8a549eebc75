package app.configurator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable

internal object ListBuffering : (MutableList<Configuration?>?) -> Flowable<Configuration> {

    /**
     * The configurations are emitted as a Flowable, buffering without limit when downstream
     * requests fall behind.
     */
    override fun invoke(configurations: MutableList<Configuration?>?): Flowable<Configuration> {
        return Flowable.create(
                { emitter -> configurations?.forEach { emitter.onNext(it!!) }; emitter.onComplete() },
                BackpressureStrategy.BUFFER
        )
    }
}
