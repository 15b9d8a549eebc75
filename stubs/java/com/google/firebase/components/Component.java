// Stand-in for Firebase (com.google.firebase.components): a component and how it is built.
package com.google.firebase.components;

public final class Component<T> {
    public final Class<T> type;
    public final ComponentFactory<T> factory;

    public Component(Class<T> type, ComponentFactory<T> factory) {
        this.type = type;
        this.factory = factory;
    }

    /** Factory of a component made of a given value (Component.of): the value itself. */
    public static Object a(Object value, ComponentContainer container) {
        return value;
    }

    /** Factory of a set element made of a given value (Component.intoSet): the value itself. */
    public static Object b(Object value, ComponentContainer container) {
        return value;
    }
}
