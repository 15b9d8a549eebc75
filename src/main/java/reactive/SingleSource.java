/*
 * Anything that can expose a result as an RxJava Single.
 */
package reactive;

import io.reactivex.rxjava3.core.Single;

public interface SingleSource<T> {

    Single<T> asSingle();

}
