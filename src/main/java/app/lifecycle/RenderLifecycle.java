package app.lifecycle;

/** Something that the application's lifecycle events (pause, resume, dispose) reach. */
public interface RenderLifecycle {
    enum Event {
        PAUSE,
        RESUME,
        DISPOSE
    }

    void onLifecycleEvent(Event event);
}
