package render;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import app.render4.Spatial;

public final class PerspectiveCameraAdapter extends CameraAdapter<PerspectiveCamera> implements Spatial.Steppable {
    public PerspectiveCameraAdapter() {
        super(new PerspectiveCamera());
    }

    @Override
    public void step() {
        // step and finish set fixed clip planes, near 200 and far 500000, without calling update.
        camera.near = 200f;
    }

    @Override
    public float getTime() {
        return camera.near;
    }

    @Override
    public float getDuration() {
        return camera.fieldOfView;
    }

    @Override
    public void setDuration(float duration) {
        camera.fieldOfView = duration;
    }

    @Override
    public void finish() {
        camera.far = 500000f;
    }
}
