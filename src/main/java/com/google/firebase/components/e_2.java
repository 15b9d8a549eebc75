/*
 * Runnable that defers one two-argument call until run(); q selects the call and r and s are its
 * arguments.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class e_2
implements Runnable {
    public final int q;
    public final Object r;
    public final Object s;

    public e_2(Object object, Object object2, int n) {
        this.q = n;
        this.r = object;
        this.s = object2;
    }

    @Override
    public final void run() {
        switch (this.q) {
            default: {
                EventBus.b((Map.Entry) this.r, (Event) this.s);
                return;
            }
            // Case 0 exits the switch and needs r as a LazySet and s as a Provider; any other q
            // needs a Map.Entry and an Event.
            case 0:
        }
        ComponentRuntime.g((LazySet) this.r, (Provider) this.s);
    }
}
