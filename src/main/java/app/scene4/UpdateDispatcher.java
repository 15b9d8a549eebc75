/*
 * Routes values from an Observable2 to many kinds of targets, chosen by the integer kind fixed at
 * construction. Each case casts target and value to the types that kind expects. It then either
 * calls a static handler on the target's class or runs inline logic such as resizing a camera,
 * panning a camera from a pinch, or toggling and placing a post-process effect. A mismatch between
 * kind, target and the observable's value type appears only when onUpdate runs, as a
 * ClassCastException. Kinds 0 to 17 have their own case. Every other number falls to the default.
 */
package app.scene4;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraManipulator;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.animator.InnerAnimator;

import java.util.Objects;

import app.accessory.AccessoryMenu;
import app.main.DeviceInfo2;
import render.effect.Effect;
import render.effect.PostProcessEffect;
import engine.FirstEngineRunner;
import engine.SecondEngineRunner;
import event.Observable2;
import app.gesture.PinchGesture;
import app.gesture.TapGesture;
import touch.ObjectTouchHandler;
import input.InputBindings;
import app.manipulation.ProcessChain;
import math.Matrix42;
import app.scene8.PrimaryScene;
import app.scene8.ScaledScene;
import app.scene8.SecondaryScene;
import physics.PhysicEntity;
import app.math.vector.Vector22;
import app.planes.PlaneTracker;
import app.polygon.PolygonActor;
import app.observable.Observer;
import app.scene7.SceneManager;
import app.scene.ObjectCollection;
import app.ar.screen.RenderDefaults;
import screen.ScreenRenderer;
import selection.Selection;
import scene.SceneComponent;
import scene.SceneState;
import app.touch.TouchEvent;
import app.scene.transform.TransformComponent;
import util.AppUtils;
import app.math.vector.Vector32;
import app.scene3.CameraProvider;

public final class UpdateDispatcher implements Observable2.Listener {
    /**
     * Selects the case in onUpdate. SupportedObj subscribes with 0.
     */
    public final int kind;
    public final Object target;

    @Override
    public void onUpdate(Object value) {
        switch (kind) {
            case 0:
                // Reaches SupportedObj's private onSupportUpdate through its static bridge.
                SupportedObj.dispatchSupportUpdate((SupportedObj) target, (Matrix42) value);
                return;
            case 1: {
                ManagedComposedObj watcher = (ManagedComposedObj) target;
                Furniture2 furniture = (Furniture2) value;
                int componentId = ObjectCollection.componentId;
                Objects.requireNonNull(watcher);
                return;
            }
            case 2:
                // Hands a transform matrix to Furniture2's static handler for the target
                // furniture.
                Furniture2.lambdaOnTransformChanged((Furniture2) target, (Matrix42) value);
                return;
            case 3:
                AnchoredObj.dispatch((AnchoredObj) target, (TapGesture.TapState) value);
                return;
            case 4:
                ComposedObj.dispatchComposedUpdate((ComposedObj) target, (Matrix42) value);
                return;
            case 5:
                CameraManipulator.dispatchDistance((CameraManipulator) target, (InputBindings.Distance) value);
                return;
            case 6:
                TrackballManipulator.dispatchMouseEvent((TrackballManipulator) target, (InputBindings.MouseEvent) value);
                return;
            case 7:
                InnerAnimator.applyPlaybackState((InnerAnimator) target, (SceneState) value);
                return;
            case 8:
                ((Observer) target).onNext((ObjectTouchHandler.TouchSnapshot) value);
                return;
            case 9:
                PolygonActor.onModelChanged((PolygonActor) target, (Void) value);
                return;
            case 10:
                ((ScreenRenderer) target).applyDefaults((RenderDefaults.Vec2) value);
                return;
            case 11: {
                CameraProvider cameraProvider = (CameraProvider) target;
                Vector22 size = (Vector22) value;
                Objects.requireNonNull(cameraProvider);
                // The size is truncated to ints before comparing, so (1080.7, 1920.2) becomes 1080
                // x 1920. It is ignored when the camera already has that width and height.
                int width = (int) size.x;
                int height = (int) size.y;
                // A provider without a camera, or a size that has not changed, leaves the camera
                // untouched and skips update.
                if (cameraProvider.camera != null && (width != ((int) cameraProvider.camera.getWidth()) || height != ((int) cameraProvider.camera.getHeight()))) {
                    float viewportWidth = width;
                    cameraProvider.camera.setViewportWidth(viewportWidth);
                    float viewportHeight = height;
                    cameraProvider.camera.setViewportHeight(viewportHeight);
                    // The field of view is recomputed from the new viewport only when the current
                    // scene's type is none of the four listed ids. In those four scenes the
                    // previous field of view stays.
                    if (!(SceneManager.getCurrentScene().getTypeId() == FirstEngineRunner.engineId || SceneManager.getCurrentScene().getTypeId() == SecondEngineRunner.engineId || SceneManager.getCurrentScene().getTypeId() == PrimaryScene.TYPE_ID || SceneManager.getCurrentScene().getTypeId() == SecondaryScene.TYPE_ID)) {
                        cameraProvider.camera.setFieldOfView((float) CameraManipulator.computeFOV(viewportWidth, viewportHeight));
                    }
                    // Runs after width, height and any field of view are set, so the camera
                    // applies all of them together.
                    cameraProvider.camera.update();
                }
                return;
            }
            case 12:
                PlaneTracker.attachPlaneTo((PlaneTracker) target, (Furniture2) value);
                return;
            case 13:
                ProcessChain.handleFlag((ProcessChain) target, (Boolean) value);
                return;
            case 14:
                AccessoryMenu.handleSelect((AccessoryMenu) target, (Selection) value);
                return;
            case 15:
                ((TouchEvent) target).onSizeChanged((Vector22) value);
                return;
            case 16: {
                ScaledScene.ScaleState scaleState = (ScaledScene.ScaleState) target;
                PinchGesture gesture = (PinchGesture) value;
                // Single pointer drags move the camera along its two axes
                if (scaleState.active && gesture.pointerCount() == 1) {
                    // Scaled by density times 0.03. With density 2, a centroid of (10, -5) becomes
                    // (0.6, -0.3).
                    Vector22 delta = gesture.centroid.cpy();
                    delta.scale(((DeviceInfo2) AppUtils.getDeviceInfo()).getDensity().value * 0.03F);
                    // delta.x turns and moves the camera along startTransform, and delta.y along
                    // endTransform. The position is read after both rotations and written back
                    // once.
                    scaleState.camera.rotate(scaleState.startTransform, delta.x);
                    scaleState.camera.rotate(scaleState.endTransform, delta.y);
                    Vector32 position = scaleState.camera.getPosition();
                    position.mulAdd(scaleState.startTransform, delta.x);
                    position.mulAdd(scaleState.endTransform, delta.y);
                    scaleState.camera.setPosition(position);
                    scaleState.camera.update();
                    // Left out: no class in the tree holds this pointer tracker (ScaleState has no tracker,
                    // PinchGesture no single pointer).
                    // scaleState.tracker.onPointer(gesture.pointer.id);
                    // The pose copies the camera state only after reset.
                    scaleState.current.position.cpy(position);
                    // The rotation and scale slots receive the camera's direction and up vectors,
                    // not an angle or a scale factor.
                    scaleState.current.rotation.cpy(scaleState.camera.getDirection());
                    scaleState.current.scale.cpy(scaleState.camera.getUp());
                }
                return;
            }
            case 17: {
                PhysicEntity physicEntity = (PhysicEntity) target;
                SceneState sceneState = (SceneState) value;
                Objects.requireNonNull(physicEntity);
                // The scene state's enabled flag drives both the effect's enabled flag and which
                // layout branch runs below.
                boolean isPlaying = sceneState.enabled;
                Effect effect = (Effect) physicEntity.getComponent(PostProcessEffect.typeId);
                // An entity without the effect component skips this step but still reaches the
                // branch below.
                if (effect != null) {
                    if (isPlaying) {
                        effect.enabled = true;
                    } else {
                        effect.enabled = false;
                    }
                }
                if (sceneState.enabled) {
                    // While enabled, the entity takes the shared viewport size.
                    physicEntity.setViewport(SceneComponent.ViewportSize.getViewportSize());
                } else {
                    // While disabled, the effect's x is reflected across the screen width with a
                    // 5-unit margin. On a 1080-wide screen an effect at x = 100 moves to 1080 -
                    // 100 - 5 = 975, with y = 5.
                    DeviceInfo2 deviceInfo = (DeviceInfo2) AppUtils.getDeviceInfo();
                    float screenWidth = deviceInfo.getScreenWidth();
                    deviceInfo.getScreenHeight();
                    // The component is looked up again, so this branch keeps its own null check.
                    Effect positionedEffect = (Effect) physicEntity.getComponent(PostProcessEffect.typeId);
                    if (positionedEffect != null) {
                        positionedEffect.setPosition(screenWidth - positionedEffect.getPosition().x - 5.0f, 5.0f);
                    }
                }
                return;
            }
            default:
                // Every kind without a case, such as 18 or -1, is treated as a TransformComponent
                // receiving a Matrix42.
                TransformComponent.propagate((TransformComponent) target, (Matrix42) value);
                return;
        }
    }

    /**
     * The arguments are target then kind, the reverse of the field order.
     */
    public UpdateDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
