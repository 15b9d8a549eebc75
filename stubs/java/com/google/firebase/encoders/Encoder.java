// Stand-in for Firebase (com.google.firebase.encoders): writes a value into a context.
package com.google.firebase.encoders;

public interface Encoder<TValue, TContext> {
    /** Encodes the value into the context. */
    void a(TValue value, TContext context);
}
