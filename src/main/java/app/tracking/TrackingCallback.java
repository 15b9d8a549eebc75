package app.tracking;

/** Work that waits for the AR screen to show the awaited scene; run once from the render loop. */
public interface TrackingCallback {
    void invoke();
}
