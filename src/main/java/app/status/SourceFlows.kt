package app.status

import app.observable.Observer
import app.observable.ValueSource
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

/**
 * The values the source pushes while the flow is collected, ending when the source is disposed;
 * without a source, no values.
 */
fun <T> ValueSource<T>?.from(): Flow<T> {
    val source = this ?: return emptyFlow()
    return callbackFlow {
        val subscription = source.subscribe(object : Observer<T> {
            override fun onComplete() {
                channel.close()
            }

            override fun onNext(value: T) {
                trySend(value)
            }
        })
        awaitClose { subscription.dispose() }
    }
}

/**
 * The value alone, or no value when there is none.
 */
fun <T : Any> T?.from(): Flow<T> = if (this == null) emptyFlow() else flowOf(this)
