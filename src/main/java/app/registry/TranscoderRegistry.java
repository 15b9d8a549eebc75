/*
 * Groups ModelLoader entries into named buckets, keeps bucket names in first-use order, and
 * reports which output classes can be reached from a data class. getOrCreateEntries registers a
 * bucket and returns its live list, and getTargetClasses walks the buckets in that order.
 */
package app.registry;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.bumptech.glide.load.model.ModelLoader;

public final class TranscoderRegistry {
    public final ArrayList keys = new ArrayList();
    public final HashMap transcoders = new HashMap();

    @NonNull
    public final synchronized List<TranscoderEntry<?, ?>> getOrCreateEntries(@NonNull String key) {
        // Each key is recorded once; the returned list is the one stored in the map, so later
        // changes to it appear in lookups.
        if (!keys.contains(key)) {
            keys.add(key);
        }
        List list = (List) transcoders.get(key);
        if (list == null) {
            list = new ArrayList<>();
            transcoders.put(key, list);
        }
        return list;
    }

    @NonNull
    public final synchronized <T, R> List<Class<R>> getTargetClasses(@NonNull Class<T> dataClass, @NonNull Class<R> targetClass) {
        // An entry matches when the data class can serve as its input and its output fits the
        // wanted target. For example, an Object to Bitmap entry queried with String and Drawable
        // does not match, because Bitmap is not a Drawable. Each output class is added once, in
        // bucket order and then entry order.
        ArrayList<Class<R>> result = new ArrayList<>();
        for (String key : (ArrayList<String>) keys) {
            List entries = (List) transcoders.get(key);
            if (entries == null) {
                continue;
            }
            for (TranscoderEntry entry : (List<TranscoderEntry>) entries) {
                if (entry.fromClass.isAssignableFrom(dataClass) && targetClass.isAssignableFrom(entry.toClass)
                        && !result.contains(entry.toClass)) {
                    result.add(entry.toClass);
                }
            }
        }
        return result;
    }

    public static final class TranscoderEntry<T, R> {
        public final Class<T> fromClass;
        public final ModelLoader<T, R> transcoder;
        public final Class<R> toClass;

        public TranscoderEntry(@NonNull Class<T> fromClass, @NonNull Class<R> toClass, ModelLoader<T, R> transcoder) {
            super();
            this.fromClass = fromClass;
            this.toClass = toClass;
            this.transcoder = transcoder;
        }
    }
}
