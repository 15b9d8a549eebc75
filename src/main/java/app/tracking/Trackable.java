package app.tracking;

/**
 * A surface that the AR session tracks (a plane): handed to the flooring renderers and the point
 * cloud with each change. {@link app.ar.session.PlaneModel} is the implementation.
 */
public interface Trackable {
}
