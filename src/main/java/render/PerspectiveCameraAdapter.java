/*
 * Perspective camera adapter exposing field of view and the near and far clip planes.
 */
package render;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import app.render4.Spatial;

public final class PerspectiveCameraAdapter extends CameraAdapter<PerspectiveCamera> implements Spatial.Steppable {
    public PerspectiveCameraAdapter() {
        super(new PerspectiveCamera());
    }

    @Override
    public void setDefaultNear() {
        // This and setDefaultFar set fixed clip planes, near 200 and far 500000, without calling update.
        camera.near = 200f;
    }

    @Override
    public float getNear() {
        return camera.near;
    }

    @Override
    public float getFieldOfView() {
        return camera.fieldOfView;
    }

    @Override
    public void setFieldOfView(float fieldOfView) {
        // Stored without update, so the projection changes only on the next update call.
        camera.fieldOfView = fieldOfView;
    }

    @Override
    public void setDefaultFar() {
        camera.far = 500000f;
    }
}
