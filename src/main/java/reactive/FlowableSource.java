package reactive;

import ze.f;

/**
 * Implemented by types that can be read through asFlowable.
 */
public interface FlowableSource<T> {

    f<T> asFlowable();

}
