/*
 * Loads MediaStore image thumbnails as InputStreams for requests that fit within 512 by 384.
 * handles accepts MediaStore URIs without a video path segment, buildLoadData returns a fetcher
 * built by ThumbnailFetcher with an image query, and the factory creates a new loader on each
 * build.
 */
package stream;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.InputStream;

import app.cache.key.Options;
import app.signature.ObjectKey;

import util.AppUtils;
import util.ThumbnailFetcher;

import loader.DataLoader;
import loader.DataLoaderFactory;
import loader.MultiDataLoaderFactory;

public final class ImageMediaLoader implements DataLoader<Uri, InputStream> {
    public final Context appContext;

    public ImageMediaLoader(Context context) {
        // Keeping the application context avoids holding on to a shorter-lived context such as an
        // Activity.
        appContext = context.getApplicationContext();
    }

    @Override
    public boolean handles(@NonNull Uri model) {
        Uri uri = model;
        // contains matches whole path segments, so a segment named video excludes the URI while
        // one named videos does not.
        return AppUtils.isMediaStoreUri(uri)
                && !uri.getPathSegments().contains("video");
    }

    @Override
    public DataLoader.LoadData<InputStream> buildLoadData(
            @NonNull Uri model, int width, int height, @NonNull Options options) {
        final Uri uri = model;
        // Both sizes must differ from Integer.MIN_VALUE and stay within the limits: 512 by 384
        // gets a fetcher, while 513 by 100 or a MIN_VALUE height returns null.
        return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE
                && width <= 512 && height <= 384
                ? new DataLoader.LoadData<>(new ObjectKey(model),
                ThumbnailFetcher.build(
                        appContext,
                        uri,
                        new ThumbnailFetcher.ImageQuery(appContext.getContentResolver())))
                : null;
    }

    public static final class Factory implements DataLoaderFactory<Uri, InputStream> {
        public final Context appContext;

        public Factory(Context context) {
            appContext = context;
        }

        @NonNull
        @Override
        public DataLoader<Uri, InputStream> build(MultiDataLoaderFactory multiFactory) {
            return new ImageMediaLoader(appContext);
        }

        @Override
        public void teardown() {
        }
    }
}
