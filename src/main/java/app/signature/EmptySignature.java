/*
 * A shared placeholder key: hashing it feeds nothing into the digest, and its text form is a fixed
 * name.
 */
package app.signature;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import app.cache.key.Key;

/**
 * {@link Key} implementation which does nothing.
 */
public final class EmptySignature implements Key {
    public static final EmptySignature INSTANCE = new EmptySignature();

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) { /* nothing */ }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
