package stream;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.net.URL;

import app.cache.key.Options;

import loader.DataLoader;
import loader.DataLoaderFactory;
import loader.MultiDataLoaderFactory;
import loader.UrlModel;

/**
 * A model loader for {@link URL}s that wraps each URL in a {@link UrlModel}
 * and hands it to the provided {@link UrlModel} loader.
 */
public final class UrlModelLoader implements DataLoader<URL, InputStream> {
    public final DataLoader<UrlModel, InputStream> modelLoader;

    public UrlModelLoader(DataLoader<UrlModel, InputStream> modelLoader) {
        this.modelLoader = modelLoader;
    }

    @Override
    public DataLoader.LoadData<InputStream> buildLoadData(@NonNull URL model, int width, int height, @NonNull Options options) {
        // Each call wraps the URL in a new UrlModel. The delegate does the loading, and width,
        // height and options pass through unchanged.
        return modelLoader.buildLoadData(new UrlModel(model), width, height, options);
    }

    @Override
    public boolean handles(@NonNull URL model) {
        // Every URL is accepted; whether it can be loaded is up to the delegate.
        return true;
    }

    /**
     * Factory for producing {@link UrlModelLoader}s.
     */
    public static final class Factory implements DataLoaderFactory<URL, InputStream> {

        @NonNull
        @Override
        public DataLoader<URL, InputStream> build(@NonNull MultiDataLoaderFactory multiFactory) {
            // The delegate is whatever multiFactory builds for UrlModel to InputStream, looked up
            // each time build runs.
            return new UrlModelLoader(multiFactory.build(UrlModel.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
