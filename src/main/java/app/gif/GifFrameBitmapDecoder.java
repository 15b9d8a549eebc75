/*
 * Decodes the current frame of a GifDecoder into a pooled bitmap resource for Glide, accepting any
 * GifDecoder as input.
 */
package app.gif;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import app.cache.key.Options;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class GifFrameBitmapDecoder implements ModelLoader {
    public final BitmapPool bitmapPool;

    public GifFrameBitmapDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override // app.cache.key.ModelLoader
    public Resource decode(@NonNull Object obj, int outWidth, int outHeight, @NonNull Options options) {
        // The requested width, height and options are ignored. The bitmap is whatever getNextFrame
        // returns for the decoder's current position.
        return BitmapResource.obtain(((GifDecoder) obj).getNextFrame(), this.bitmapPool);
    }

    @Override // app.cache.key.ModelLoader
    public boolean handles(@NonNull Object obj, @NonNull Options options) {
        // Every GifDecoder is accepted; a model of any other type fails the cast.
        GifDecoder gifDecoder = (GifDecoder) obj;
        return true;
    }
}
