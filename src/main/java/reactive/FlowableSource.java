/*
 * Anything that can expose its values as an RxJava Flowable.
 */
package reactive;

import io.reactivex.rxjava3.core.Flowable;

public interface FlowableSource<T> {

    Flowable<T> asFlowable();

}
