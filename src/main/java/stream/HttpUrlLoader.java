package stream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import java.io.InputStream;
import java.util.ArrayDeque;

import app.cache.key.Option2;
import app.cache.key.Options;

import loader.DataLoader;
import loader.DataLoaderFactory;
import loader.ModelCache;
import loader.MultiDataLoaderFactory;
import loader.UrlModel;

/**
 * Translates a {@link UrlModel} into an InputStream.
 *
 * <p>This class uses a cache for {@link UrlModel} -> {@link UrlModel} mappings
 * so that equal models share one instance.
 */
public final class HttpUrlLoader implements DataLoader<UrlModel, InputStream> {
    /**
     * The maximum amount of time before a URL connection times out, in
     * milliseconds.
     *
     * <p>Defaults to 2500.
     */
    public static final Option2<Integer> timeout =
            Option2.withDefault(
                    "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    /**
     * Cache of previously seen URL models.
     */
    @Nullable public final ModelCache<UrlModel, UrlModel> modelCache;

    /**
     * modelCache may be null; then no lookup is done and every request uses the model it was
     * given.
     */
    public HttpUrlLoader(@Nullable ModelCache<UrlModel, UrlModel> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public DataLoader.LoadData<InputStream> buildLoadData(
            @NonNull UrlModel model, int width, int height, @NonNull Options options) {
        UrlModel url = model;
        if (modelCache != null) {
            // Equal models map to the first instance stored, so later requests for an equal URL
            // reuse that instance.
            ModelCache.Key key = ModelCache.Key.of(model);
            Object cached = modelCache.cache.get(key);
            ArrayDeque queue = ModelCache.Key.QUEUE;
            // Lookup keys are pooled; hand the key back once the lookup is done.
            synchronized (queue) {
                queue.offer(key);
            }
            url = (UrlModel) cached;
            if (url == null) {
                // A new key is taken here because the lookup key was already handed back to the
                // pool above.
                modelCache.cache.put(ModelCache.Key.of(model), model);
                url = model;
            }
        }
        // The timeout is read per request, so each load can carry its own value; when unset it is
        // 2500 ms.
        int timeout = options.get(HttpUrlLoader.timeout);
        return new DataLoader.LoadData<>(url, new HttpUrlFetcher(url, timeout));
    }

    @Override
    public boolean handles(@NonNull UrlModel model) {
        // Every UrlModel is accepted.
        return true;
    }

    /**
     * The default factory for {@link HttpUrlLoader}s.
     */
    public static final class Factory implements DataLoaderFactory<UrlModel, InputStream> {
        public final ModelCache<UrlModel, UrlModel> modelCache;

        public Factory() {
            // One cache per factory, shared by every loader this factory builds.
            this.modelCache = new ModelCache<>();
        }

        @NonNull
        @Override
        public DataLoader<UrlModel, InputStream> build(@NonNull MultiDataLoaderFactory multiFactory) {
            return new HttpUrlLoader(modelCache);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
