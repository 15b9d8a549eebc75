/*
 * Anything that can expose its values as an RxJava Observable.
 */
package reactive;

import io.reactivex.rxjava3.core.Observable;

public interface ObservableSource<T> {

    Observable<T> asObservable();

}
