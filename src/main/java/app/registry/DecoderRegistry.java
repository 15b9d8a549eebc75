/*
 * Finds a Glide ResourceDecoder in an ordered list of class-to-decoder entries, returning the
 * first entry whose class accepts the requested type.
 */
package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import com.bumptech.glide.load.ResourceDecoder;

public final class DecoderRegistry {
    public final ArrayList decoders = new ArrayList();

    @Nullable
    public final synchronized <Z> ResourceDecoder<Z> get(@NonNull Class<Z> resourceClass) {
        // The search is synchronized and runs in list order, so an earlier, broader entry beats a
        // later exact one; an Object entry placed first would match every request. Null means no
        // entry fits.
        int size = decoders.size();
        for (int i = 0; i < size; i++) {
            DecoderEntry entry = (DecoderEntry) decoders.get(i);
            if (entry.dataClass.isAssignableFrom(resourceClass)) {
                return entry.decoder;
            }
        }
        return null;
    }

    public static final class DecoderEntry<T> {
        public final Class<T> dataClass;
        public final ResourceDecoder<T> decoder;

        public DecoderEntry(@NonNull Class<T> dataClass, @NonNull ResourceDecoder<T> decoder) {
            super();
            this.dataClass = dataClass;
            this.decoder = decoder;
        }
    }
}
