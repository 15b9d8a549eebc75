package app.planes;

/**
 * Marks an object that follows the AR session (the AR scene controller).
 */
public interface ArSessionListener {
}
