// Stand-in for Firebase (com.google.firebase.encoders): where an object encoder writes its fields.
package com.google.firebase.encoders;

public interface ObjectEncoderContext {
    ObjectEncoderContext add(String name, Object value);
}
