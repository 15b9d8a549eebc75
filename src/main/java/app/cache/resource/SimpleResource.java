/*
 * Wraps one non-null object as a Resource: null is rejected at construction, get returns the
 * wrapped object, the size is always reported as 1 and recycle releases nothing.
 */
package app.cache.resource;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

public class SimpleResource<T> implements Resource<T> {
    public final T data;

    public SimpleResource(@NonNull T t) {
        if (t != null) {
            this.data = t;
            return;
        }
        throw new NullPointerException("Argument must not be null");
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    @NonNull
    public final Class<T> getResourceClass() {
        // The class comes from the runtime object, so a subclass instance reports its own class
        // rather than the declared T.
        return (Class<T>) this.data.getClass();
    }

    @Override
    @NonNull
    public final T get() {
        return this.data;
    }

    @Override
    public final void recycle() {
    }
}
