/*
 * Orthographic camera adapter that adds zoom and viewport sizing; unlike the base setters, both
 * leave the camera's matrices updated.
 */
package render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import app.render4.Spatial;

public final class OrthographicCameraAdapter extends CameraAdapter<OrthographicCamera> implements Spatial.Movable {
    public OrthographicCameraAdapter() {
        super(new OrthographicCamera());
    }

    public OrthographicCameraAdapter(OrthographicCamera camera) {
        super(camera);
    }

    @Override
    public float getZoom() {
        return camera.zoom;
    }

    @Override
    public void setZoom(float zoom) {
        camera.zoom = zoom;
        camera.update();
    }

    @Override
    public void setViewportSize(float width, float height) {
        // setToOrtho with y pointing up also recenters the position on half the viewport and
        // resets direction and up.
        camera.setToOrtho(false, width, height);
    }
}
