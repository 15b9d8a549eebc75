package app.render4;

import app.geometry2.Ray2;
import app.math.vector.Vector32;

public interface Spatial {

    /**
     * Adds panning by deltas plus a zoom that can be set and read back.
     */
    interface Movable extends Spatial {
        void moveBy(float dx, float dy);

        void setZoom(float zoom);

        float getZoom();
    }

    /**
     * Adds timed stepping: a settable duration, the current time, a single step and finish.
     */
    interface Steppable extends Spatial {
        void finish();

        float getDuration();

        float getTime();

        void setDuration(float duration);

        void step();
    }

    void resetView();

    void lookAt(Vector32 target);

    Vector32 project(Vector32 point);

    void update();

    Ray2 bounds(float x, float y);

    float getHeight();

    Vector32 getPosition();

    float getWidth();

    void setPosition(Vector32 position);

    void setLocation(float x, float y, float z);

    Vector32 getOrigin();

    Vector32 getPosition1();

    void setUp(Vector32 up);

    void setAngle(float angle);

    void rotate(Vector32 axis, float angle);

    void setSpeed(float speed);

    void setViewport(float width, float height);

    void move(float x, float y, float z);

    void lookAtPoint(float x, float y, float z);

    Vector32 unproject(float x, float y, float z);
}
