package reactive;

import ze.k_2;

/**
 * Implemented by types that can be read through asSingle.
 */
public interface SingleSource<T> {

    k_2<T> asSingle();

}
