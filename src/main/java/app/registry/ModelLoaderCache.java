/*
 * Holds a map from ModelKey to LoadPath, a slot for the last key used, and one shared placeholder
 * LoadPath.
 */
package app.registry;

import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.key.ModelKey;
import app.load.DataPath;
import app.load.LoadPath;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

public final class ModelLoaderCache {
    public static final LoadPath<?, ?, ?> emptyLoader;
    public final ArrayMap<ModelKey, LoadPath<?, ?, ?>> decoders = new ArrayMap<>();
    public final AtomicReference<ModelKey> lastKey = new AtomicReference<>();

    static {
        // The placeholder maps Object to Object through a single DataPath with no decoders and a
        // UnitTranscoder, which passes a resource through unchanged.
        final Class obj = Object.class;
        List emptyList = Collections.emptyList();
        emptyLoader = new LoadPath(obj, obj, obj, Collections.singletonList(new DataPath(obj, obj, obj, emptyList, new UnitTranscoder(), null)), null);
    }
}
