/*
 * Provider that defers one call until get(); a selects the call and b is its single argument.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class b_2
implements Provider {
    public final int a;
    public final Object b;

    public b_2(Object object, int n) {
        this.a = n;
        this.b = object;
    }

    @Override
    public final Object get() {
        switch (this.a) {
            default: {
                return ComponentRuntime.Builder.a((ComponentRegistrar) this.b);
            }
            // Case 0 falls out of the switch to the last return, so b must then be a String or the
            // cast throws ClassCastException.
            case 0:
        }
        return ComponentDiscovery.a((String) this.b);
    }
}
