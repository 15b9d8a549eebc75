// Stand-in for Firebase (com.google.firebase.components): builds a component from the container.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
