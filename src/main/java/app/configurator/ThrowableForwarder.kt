/*
 * Forwards a throwable to the wrapped consumer. A null consumer throws through the `!!`.
 */
package app.configurator

import kotlin.jvm.internal.Lambda
import io.reactivex.rxjava3.functions.Consumer

class ThrowableForwarder(@JvmField val errorConsumer: Consumer<Throwable>?) : Lambda<Unit>(1), (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        errorConsumer!!.accept(throwable)
    }
}
