/*
 * Holds a map of options to values that serves as a cache key. Equality and hash come from the
 * map, and updateDigest passes each option's cached key bytes and value to that option's updater
 * in map order. get falls back to the option's default when no value is stored.
 */
package app.cache.key;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import java.security.MessageDigest;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

public final class Options implements Key {
    public final CachedHashCodeArrayMap<Option2, Object> values = new CachedHashCodeArrayMap<>();

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            Option2 option = values.keyAt(i);
            Object value = values.valueAt(i);

            Option2.Updater updater = option.updater;
            // The key bytes are computed once and cached on the option.
            if (option.keyBytes == null) {
                option.keyBytes = option.key.getBytes(CHARSET);
            }
            updater.update(option.keyBytes, value, messageDigest);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }

    public void putAll(@NonNull Options options) {
        // The cast selects SimpleArrayMap.putAll, which copies every entry and overwrites options
        // already present.
        values.putAll((SimpleArrayMap) options.values);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(@NonNull Option2<T> option) {
        // containsKey is checked first, so an explicitly stored null is returned instead of being
        // replaced by the default.
        return values.containsKey(option) ? (T) values.get(option) : option.defaultValue;
    }
}
