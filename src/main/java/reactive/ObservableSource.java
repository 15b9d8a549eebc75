package reactive;

import ze.r_2;

/**
 * Implemented by types that can be read through asObservable.
 */
public interface ObservableSource<T> {

    r_2<T> asObservable();

}
