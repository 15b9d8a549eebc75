package app.render4;

import app.geometry2.Ray2;
import app.math.vector.Vector32;

/**
 * A camera the engine draws and picks through (render.CameraAdapter wraps a libGDX camera). The
 * names are the ones the adapters implement and the callers use; project and rotate are the
 * callers' other names for translated and moveBy.
 */
public interface Spatial {

    /**
     * Adds the viewport size plus a zoom that can be set and read back.
     */
    interface Movable extends Spatial {
        void setViewportSize(float width, float height);

        void setZoom(float zoom);

        float getZoom();
    }

    /**
     * Adds a settable field of view, the near plane, and setters of fixed near and far planes.
     */
    interface Steppable extends Spatial {
        void setDefaultFar();

        float getFieldOfView();

        float getNear();

        void setFieldOfView(float fieldOfView);

        void setDefaultNear();
    }

    void lookAtOrigin();

    void setDirection(Vector32 target);

    Vector32 translated(Vector32 point);

    default Vector32 project(Vector32 point) {
        return translated(point);
    }

    void update();

    Ray2 getPickRay(float x, float y);

    float getHeight();

    Vector32 getPosition();

    float getWidth();

    void setPosition(Vector32 position);

    void setLocation(float x, float y, float z);

    Vector32 getDirection();

    Vector32 getUp();

    void setUp(Vector32 up);

    void setViewportWidth(float width);

    void moveBy(Vector32 axis, float angle);

    default void rotate(Vector32 axis, float angle) {
        moveBy(axis, angle);
    }

    void setViewportHeight(float height);

    void translate(float dx, float dy);

    void setUp(float x, float y, float z);

    void setDirection(float x, float y, float z);

    Vector32 project(float x, float y, float z);
}
