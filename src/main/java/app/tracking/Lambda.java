package app.tracking;

/** Callback that a render view hands to the point cloud renderer on layout, run once it is attached. */
public interface Lambda {
    void invoke();
}
