/*
 * Bridges a ValueSource into an RxJava Flowable by subscribing an Observer that forwards each
 * value and the completion into a PublishSubject. The subject is exposed as a buffered Flowable,
 * and downstream receives its items on the io scheduler.
 */
package app.configurator

import app.fragments.SwitchedAction
import app.observable.Observer
import app.observable.Subject
import app.observable.ValueSource
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.internal.operators.flowable.FlowableDoFinally
import io.reactivex.rxjava3.subjects.PublishSubject

object FlowableBridge {
    fun <T : Any> toFlowable(publisher: ValueSource<T>): Flowable<T> {
        val consumer = PublishSubject.create<T>()
        val observer = object : Observer<T> {
            override fun onComplete() {
                consumer.onComplete()
            }

            override fun onNext(value: T) {
                consumer.onNext(value)
            }
        }
        // Subscribe to the publisher and re-emit each published value and the completion on the subject.
        val disposable = (publisher as Subject<T>).subscribe(observer)

        // PublishSubject drops values published before the Flowable is subscribed. BUFFER queues
        // without limit when requests lag. doFinally runs SwitchedAction, built from the publisher
        // subscription, once on completion, error or cancel.
        return FlowableDoFinally(consumer.toFlowable(BackpressureStrategy.BUFFER), SwitchedAction(disposable, 4))
                .observeOn(Schedulers.io())
    }
}
