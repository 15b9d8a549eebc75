/*
 * Wraps a byte array as a closeable resource whose size is the array length and whose recycle does
 * nothing.
 */
package buffer;

import androidx.annotation.NonNull;

import java.util.Objects;

import resource.CloseableRef;

public final class ByteArrayResource implements CloseableRef<byte[]> {
    public final byte[] bytes;

    @Override
    @NonNull
    public Object get() {
        return this.bytes;
    }

    @Override
    @NonNull
    public final Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public final int getSize() {
        return this.bytes.length;
    }

    @Override
    public final void recycle() {
    }

    public ByteArrayResource(byte[] bArr) {
        // A null array is rejected here, so getSize never sees null.
        this.bytes = Objects.requireNonNull(bArr, "Argument must not be null");
    }
}
