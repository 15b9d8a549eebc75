// Stand-in for Firebase (com.google.firebase.components): only the members the app calls.
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

public final class EventBus {
    private EventBus() {
    }

    /** Delivers the event to the handler of a subscription (handler, executor). */
    @SuppressWarnings("unchecked")
    public static void b(Map.Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }
}
