/*
 * Owns one shared camera created when the class loads. setupCamera sizes the camera to the device
 * screen and translates it by minus half the width and height, e.g. (-540, -960) for a 1080×1920
 * screen. LightSetup flips the camera's up vector for certain orientation and rotation pairs.
 * Subclasses supply the resize, show, hide and dispose hooks.
 */
package app.render2;

import app.main.DeviceInfo2;
import app.render4.Spatial;
import app.render.pipeline.ShaderSceneRenderer;
import app.engine.EngineManager;
import util.AppUtils;

import core.Config2;

public abstract class CameraSetup {
    public static final Spatial.Movable sceneCamera = AppUtils.createInstance(Spatial.Movable.class);

    public static void setupCamera() {
        Config2 configuration = AppUtils.current();
        DeviceInfo2 info = (DeviceInfo2) configuration;
        sceneCamera.setViewportSize(info.getWidth(), info.getHeight());
        sceneCamera.translate(-(info.getWidth() / 2.0F), -(info.getHeight() / 2.0F));
        // update must follow the viewport and translation changes so that the camera's matrices
        // reflect them.
        sceneCamera.update();
    }

    public abstract void onResize();

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onDispose();

    public abstract static class LightSetup extends CameraSetup {

        public void updateLightDirection(ShaderSceneRenderer lightCollector) {
            DeviceInfo2 info = (DeviceInfo2)AppUtils.current();
            // Portrait flips at rotation 180 when EngineManager is ready and at 270 when it is
            // not. Landscape reverses this, flipping at 270 when ready and at 180 when not.
            boolean isSmaller = info.getOrientation() == Config2.Orientation.Portrait && (EngineManager.isReady() && info.getRotation() == 180 || !EngineManager.isReady() && info.getRotation() == 270) || info.getOrientation() == Config2.Orientation.Landscape && (EngineManager.isReady() && info.getRotation() == 270 || !EngineManager.isReady() && info.getRotation() == 180);
            if (isSmaller) {
                sceneCamera.setUp(0.0F, -1.0F, 0.0F);
            } else {
                sceneCamera.setUp(0.0F, 1.0F, 0.0F);
            }

            sceneCamera.update();
        }
    }
}
