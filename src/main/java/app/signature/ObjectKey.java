/*
 * Wraps one non-null object as a cache key. Its equality and hash follow the wrapped object, while
 * its digest is built from the object's text form.
 */
package app.signature;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.util.Objects;

import app.cache.key.Key;
import app.model.loader.ModelHelpers;

/**
 * A {@link Key} wrapping an arbitrary object.
 */
public final class ObjectKey implements Key {
    public final Object object;

    public ObjectKey(@NonNull Object object) {
        // A null argument fails here with a NullPointerException carrying this message, so the
        // later methods never see null.
        this.object = Objects.requireNonNull(object, "Argument must not be null");
    }

    @Override public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override public String toString() {
        return ModelHelpers.newBuilderFrom("ObjectKey{object=").append(object).append('}').toString();
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        // The digest bytes are the toString result encoded with the Key interface's CHARSET.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

}
