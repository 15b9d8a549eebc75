// Stand-in for Firebase (com.google.firebase.inject): supplies a value when asked.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
