/*
 * A transformation that leaves resources untouched: transform hands back the Resource it receives
 * for any width and height, and updateDigest adds nothing to the digest.
 */
package app.cache.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import app.cache.key.Transformation2;

import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransformation<T> implements Transformation2<T> {
    /**
     * The class holds no state, so one shared instance serves every type T.
     */
    public static final IdentityTransformation INSTANCE = new IdentityTransformation<>();

    @Override
    public final void updateDigest(@NonNull MessageDigest messageDigest) {
    }

    @Override
    @NonNull
    public final Resource<T> transform(@NonNull Context context, @NonNull Resource<T> closeableRef, int width, int height) {
        return closeableRef;
    }
}
