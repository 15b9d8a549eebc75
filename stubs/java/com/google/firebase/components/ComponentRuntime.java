// Stand-in for Firebase (com.google.firebase.components): only the members the app calls.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class ComponentRuntime {
    private ComponentRuntime() {
    }

    /** Adds a newly registered provider to a set component. */
    @SuppressWarnings("unchecked")
    public static void g(LazySet set, Provider provider) {
        set.add(provider);
    }

    public static final class Builder {
        private Builder() {
        }

        /** Provider of an already made registrar: the registrar itself. */
        public static ComponentRegistrar a(ComponentRegistrar registrar) {
            return registrar;
        }
    }
}
