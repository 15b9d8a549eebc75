/*
 * Pairs Glide Encoders with the data class each one handles, kept in a raw list with no lookup or
 * type checks here.
 */
package app.registry;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Encoder;

import java.util.ArrayList;

public final class EncoderRegistry {
    public final ArrayList entries = new ArrayList();

    public static final class EncoderEntry<T> {
        public final Class<T> dataClass;
        public final Encoder<T> encoder;

        public EncoderEntry(@NonNull Class<T> dataClass, @NonNull Encoder<T> encoder) {
            super();
            this.dataClass = dataClass;
            this.encoder = encoder;
        }
    }
}
