// Stand-in for Firebase (com.google.firebase.encoders.proto): only the members the app calls.
package com.google.firebase.encoders.proto;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ProtobufEncoder {
    private ProtobufEncoder() {
    }

    public static final class Builder {
        private Builder() {
        }

        /** Fallback encoder: a type without an encoder can't be encoded. */
        public static void b(Object value, ObjectEncoderContext context) {
            throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
        }
    }
}
