/*
 * Creates a perspective camera at (2000, 2000, 2000) aimed at the origin, with its field of view
 * derived from the screen size. The constructor hooks it into the frame listeners and the UPDATE
 * stage, wraps it in a CameraManipulator and publishes this instance to the Referencer singleton.
 * As a CameraListener, onCameraIn copies a PlacedItemTransform onto the camera and onCameraOut
 * copies the camera back. The position, rotation, scale and opacity fields carry the location,
 * direction, up vector and field of view.
 */
package app.scene3;

import app.main.DeviceInfo2;
import app.render2.CameraListener;
import app.math.vector.Vector32;
import app.render4.Spatial;
import app.visualization.scene.DeferredAction;
import app.flooring.PlacedItemTransform;
import util.AppUtils;
import frame.FrameEvents;
import app.scene4.UpdateDispatcher;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraManipulator;

public final class CameraProvider implements CameraListener {

    public final Vector32 origin;
    public final Spatial.Steppable camera;
    public final CameraManipulator manipulator;

    public CameraProvider() {
        Vector32 position = new Vector32(2000.0F, 2000.0F, 2000.0F);
        origin = new Vector32(0.0F, 0.0F, 0.0F);
        float width = ((DeviceInfo2) AppUtils.current()).getWidth();
        float height = ((DeviceInfo2)AppUtils.current()).getHeight();
        // The field of view depends only on the screen width and height read just above.
        float fov = (float) CameraManipulator.computeFOV(width, height);
        camera = AppUtils.createInstance(Spatial.Steppable.class);
        camera.setPosition(position);
        camera.setFieldOfView(fov);
        camera.setViewportWidth(width);
        camera.setViewportHeight(height);
        // Aiming follows setPosition so that the direction points from the new position toward the
        // origin.
        camera.lookAtOrigin();
        camera.setDefaultNear();
        camera.setDefaultFar();
        // update runs after every setting so that the camera's matrices match them before any
        // frame uses it.
        camera.update();

        FrameEvents.listeners.addListener(new UpdateDispatcher(this,11));
        FrameEvents.FrameStages.UPDATE.register(new DeferredAction(camera,5));

        manipulator = new CameraManipulator(camera);
        // This runs last, after camera and manipulator are assigned.
        Referencer.getInstance().setCameraProvider(this);
    }


    @Override
    public final void onCameraIn(PlacedItemTransform cameraState) {
        if (camera == null) {
            return;
        }

        // The rotation field supplies the direction, scale supplies the up vector and opacity
        // supplies the field of view.
        camera.setLocation(cameraState.position.x, cameraState.position.y, cameraState.position.z);
        camera.setDirection(cameraState.rotation.x, cameraState.rotation.y, cameraState.rotation.z);
        camera.setUp(cameraState.scale.x, cameraState.scale.y, cameraState.scale.z);
        camera.setFieldOfView(cameraState.opacity);
    }

    @Override
    public final void onCameraOut(PlacedItemTransform cameraState) {
        if (camera == null) {
            return;
        }

        Vector32 camPosition = camera.getPosition();
        Vector32 camDirection = camera.getDirection();
        Vector32 camUp = camera.getUp();

        // Overwrites the caller's state in place with the camera's position, direction, up and
        // field of view.
        cameraState.position.setValues(camPosition.x, camPosition.y, camPosition.z);
        cameraState.rotation.setValues(camDirection.x, camDirection.y, camDirection.z);
        cameraState.scale.setValues(camUp.x, camUp.y, camUp.z);
        cameraState.opacity = camera.getFieldOfView();
    }
}
