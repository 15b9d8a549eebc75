// Stand-in for Firebase (com.google.firebase.encoders): encodes an object field by field.
package com.google.firebase.encoders;

public interface ObjectEncoder<T> extends Encoder<T, ObjectEncoderContext> {
}
