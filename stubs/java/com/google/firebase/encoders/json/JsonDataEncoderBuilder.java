// Stand-in for Firebase (com.google.firebase.encoders.json): only the members the app calls.
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class JsonDataEncoderBuilder {
    private JsonDataEncoderBuilder() {
    }

    /** Fallback encoder: a type without an encoder can't be encoded. */
    public static void b(Object value, ObjectEncoderContext context) {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }
}
