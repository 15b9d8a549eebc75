/*
 * Wraps a libGDX camera behind the Spatial interface. It converts between the app's Vector32 and
 * Ray2 types and libGDX's Vector3 and Ray by copying components, so every vector or ray returned
 * is a new object and changing it never moves the camera. Picking and projection read the camera's
 * matrices, so a caller that changes position, direction, up or viewport calls update before
 * getPickRay or project.
 */
package render;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import app.geometry2.Ray2;
import app.math.vector.Vector32;
import app.render4.Spatial;

/**
 * Exposes a libGDX Camera as a Spatial. The setters only write camera fields and never call
 * update, so the view and projection matrices change only after update.
 */
public class CameraAdapter<C extends Camera> implements Spatial {
    /**
     * Public so renderers can hand the underlying libGDX camera to libGDX APIs, as ShaderRenderer
     * does when it begins its ModelBatch.
     */
    public final C camera;

    public CameraAdapter(C camera) {
        this.camera = camera;
    }

    @Override
    public final Ray2 getPickRay(float screenX, float screenY) {
        // libGDX takes screen coordinates with the origin at the top left, as input events report
        // them, and unprojects through the camera's last updated matrices; the origin and
        // direction are then copied into a new Ray2.
        Ray ray = camera.getPickRay(screenX, screenY);
        return new Ray2(ray.origin.x, ray.origin.y, ray.origin.z, ray.direction.x, ray.direction.y, ray.direction.z);
    }

    @Override
    public final void setUp(Vector32 up) {
        // Normalized after the copy so up stays unit length; Vector3.nor leaves a zero vector
        // unchanged.
        camera.up.set(up.x, up.y, up.z);
        camera.up.nor();
    }

    @Override
    public final void setUp(float x, float y, float z) {
        camera.up.set(x, y, z);
        camera.up.nor();
    }

    @Override
    public final Vector32 project(float x, float y, float z) {
        // Camera.project maps the world point to window coordinates in place: x and y in pixels
        // from the bottom left, z the depth between 0 and 1.
        Vector3 vector3 = new Vector3(x, y, z);
        camera.project(vector3);
        return new Vector32(vector3.x, vector3.y, vector3.z);
    }

    @Override
    public final void update() {
        camera.update();
    }

    @Override
    public final Vector32 translated(Vector32 v) {
        // Gives the same result as project with the vector's components.
        return project(v.x, v.y, v.z);
    }

    @Override
    public final void setPosition(Vector32 newPosition) {
        camera.position.set(newPosition.x, newPosition.y, newPosition.z);
    }

    @Override
    public final float getHeight() {
        return camera.viewportHeight;
    }

    @Override
    public final void lookAtOrigin() {
        // libGDX points direction at the origin and adjusts up to stay perpendicular to it; if the
        // camera sits at the origin, neither changes.
        camera.lookAt(0, 0, 0);
    }

    @Override
    public final Vector32 getPosition() {
        return new Vector32(camera.position.x, camera.position.y, camera.position.z);
    }

    @Override
    public final float getWidth() {
        return camera.viewportWidth;
    }

    @Override
    public final Vector32 getDirection() {
        Vector3 v = camera.direction;
        return new Vector32(v.x, v.y, v.z);
    }

    @Override
    public final Vector32 getUp() {
        return new Vector32(camera.up.x, camera.up.y, camera.up.z);
    }

    @Override
    public final void setDirection(Vector32 newDirection) {
        // Stored as given, not normalized as setUp does, and up is not adjusted.
        camera.direction.set(newDirection.x, newDirection.y, newDirection.z);
    }

    @Override
    public final void setViewportHeight(float height) {
        camera.viewportHeight = height;
    }

    @Override
    public final void moveBy(Vector32 axis, float angle) {
        // angle is in degrees around the given axis. Both direction and up are
        // rotated.
        camera.rotate(angle, axis.x, axis.y, axis.z);
    }

    @Override
    public final void setViewportWidth(float width) {
        camera.viewportWidth = width;
    }

    @Override
    public final void translate(float dx, float dy) {
        // Moves only the position, keeping z; direction and up stay as they are.
        camera.translate(dx, dy, 0);
    }

    @Override
    public final void setDirection(float x, float y, float z) {
        camera.direction.set(x, y, z);
    }

    @Override
    public final void setLocation(float newRoll, float newPitch, float newYaw) {
        // The three arguments are written into position as x, y and z, in that order.
        camera.position.set(newRoll, newPitch, newYaw);
    }
}
