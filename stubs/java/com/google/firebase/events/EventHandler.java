// Stand-in for Firebase (com.google.firebase.events): receives the events it subscribed to.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
