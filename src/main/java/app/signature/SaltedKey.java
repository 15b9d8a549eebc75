/*
 * Combines another key with an int salt, so the same key under different salts gives different
 * digests and unequal keys.
 */
package app.signature;

import androidx.annotation.NonNull;

import app.cache.key.Key;

import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Provides the additional {@code int} salt signature data.
 */
public final class SaltedKey implements Key
{
    public final int salt;
    public final Key key;

    public SaltedKey(final int salt, final Key key) {
        this.salt = salt;
        this.key = key;
    }

    @Override
    public void updateDigest(@NonNull final MessageDigest md) {
        key.updateDigest(md);
        // The wrapped key's bytes go in first, then the salt as four big-endian bytes; salt 1 adds
        // 00 00 00 01.
        md.update(ByteBuffer.allocate(4).putInt(salt).array());
    }

    @Override
    public boolean equals(final Object o) {
        return (o instanceof SaltedKey) && (((SaltedKey) o).salt == this.salt) && key.equals(((SaltedKey) o).key);
    }

    @Override
    public int hashCode() {
        return Util.hashCode(key, salt);
    }
}
