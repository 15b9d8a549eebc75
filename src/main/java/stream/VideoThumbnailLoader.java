/*
 * Loads MediaStore video thumbnails as InputStreams, for URIs that have a video path segment.
 * buildLoadData returns a ThumbnailFetcher with a video query only when both sizes are set, fit
 * within 512 by 384 and the VideoDecoder target frame option is -1; every other case returns null,
 * so the loader declines the request.
 */
package stream;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

import app.cache.key.Options;
import app.signature.ObjectKey;

import util.AppUtils;
import util.ThumbnailFetcher;

import loader.DataLoader;
import loader.DataLoaderFactory;
import loader.MultiDataLoaderFactory;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

public final class VideoThumbnailLoader implements DataLoader<Uri, InputStream> {
    public final Context appContext;

    public VideoThumbnailLoader(Context context) {
        // The application context is kept so the loader does not retain the possibly shorter-lived
        // context it was built from.
        appContext = context.getApplicationContext();
    }

    @Override
    public boolean handles(@NonNull Uri model) {
        Uri uri = model;
        return AppUtils.isMediaStoreUri(uri)
                && uri.getPathSegments().contains("video");
    }

    @Nullable
    @Override
    public DataLoader.LoadData<InputStream> buildLoadData(
            @NonNull Uri model, int width, int height, @NonNull Options options) {
        final Uri uri = model;
        if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE
                && width <= 512 && height <= 384) {
            // The MediaStore thumbnail is only used when the frame option is -1.
            final Long frame = options.get(VideoDecoder.TARGET_FRAME);
            // The null check comes first because comparing a null Long with -1 would unbox it and
            // throw NullPointerException; a frame of 0 or 1000 also falls through to null.
            if (frame != null && frame == -1) {
                return new DataLoader.LoadData<>(new ObjectKey(model),
                        ThumbnailFetcher.build(
                                appContext,
                                uri,
                                new ThumbnailFetcher.VideoQuery(appContext.getContentResolver())));
            }
        }
        return null;
    }

    public static final class Factory implements DataLoaderFactory<Uri, InputStream> {
        public final Context appContext;

        public Factory(Context context) {
            // Stores the context as given; each build wraps it in a new loader, whose constructor
            // narrows it to the application context.
            appContext = context;
        }

        @NonNull
        @Override
        public DataLoader<Uri, InputStream> build(MultiDataLoaderFactory multiFactory) {
            return new VideoThumbnailLoader(appContext);
        }

        @Override
        public void teardown() {
        }
    }
}
