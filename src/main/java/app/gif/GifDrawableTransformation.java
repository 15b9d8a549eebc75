/*
 * Adapts a Bitmap transformation for GIF drawables in Glide. The wrapped transformation is applied
 * to the GIF's first frame, and the transformation plus the result go to the drawable's frame
 * loader, which adds the transformation to later frame requests. Equality, hash code and cache-key
 * digest all delegate to the wrapped transformation, so two wrappers of equal transformations
 * count as one.
 */
package app.gif;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import java.security.MessageDigest;
import java.util.Objects;

import app.cache.key.Transformation2;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class GifDrawableTransformation implements Transformation2<GifDrawable> {
    public final Transformation2<Bitmap> bitmapTransformation;

    public GifDrawableTransformation(Transformation2<Bitmap> bitmapTransformation) {
        Objects.requireNonNull(bitmapTransformation, "Argument must not be null");
        this.bitmapTransformation = bitmapTransformation;
    }

    @Override // app.cache.key.Transformation2
    @NonNull
    public final Resource<GifDrawable> transform(@NonNull Context context, @NonNull Resource<GifDrawable> closeableRef, int outWidth, int outHeight) {
        GifDrawable gifDrawable = closeableRef.get();
        BitmapPool bitmapPool = Glide.get(context).q;
        Bitmap frameBitmap = gifDrawable.getFirstFrame();
        // The first frame is wrapped in a pool-backed BitmapResource so the bitmap transformation
        // can work on it like any decoded bitmap.
        BitmapResource bitmapResource = new BitmapResource(frameBitmap, bitmapPool);
        Resource<Bitmap> transform = this.bitmapTransformation.transform(context, bitmapResource, outWidth, outHeight);
        // The temporary wrapper is recycled only when the transformation returned a different
        // resource. If it returned the same one, recycling would release the bitmap that is used
        // on the next line.
        if (!bitmapResource.equals(transform)) {
            bitmapResource.recycle();
        }
        Bitmap transformedBitmap = transform.get();
        Transformation2<Bitmap> transformation = this.bitmapTransformation;
        gifDrawable.state.frameLoader.setFrameTransformation(transformation, transformedBitmap);
        // The same drawable resource is returned; only its frame loader's transformation and first
        // frame have changed.
        return closeableRef;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof GifDrawableTransformation) {
            GifDrawableTransformation gifDrawableTransformation = (GifDrawableTransformation) o;
            return this.bitmapTransformation.equals(gifDrawableTransformation.bitmapTransformation);
        }
        return false;
    }

    @Override // app.cache.key.Transformation2
    public final void updateDigest(@NonNull MessageDigest messageDigest) {
        this.bitmapTransformation.updateDigest(messageDigest);
    }

    @Override
    public final int hashCode() {
        return this.bitmapTransformation.hashCode();
    }
}
