/*
 * Tracks the bounding box of the scene's visible content and derives the camera framing from it:
 * the default center, the reset distance, the minimum and maximum distances, and the begin and end
 * positions for the start animation. update recomputes all of these, and the constructor
 * subscribes it to camera reset and refresh and to object attach, detach, clear and decor events.
 * closestDistanceToSee finds how far from a box's center the camera must stand along the current
 * pose direction so that all eight corners fit the camera's field of view. getFocusBbox chooses
 * the pose target's box or the scene box, shifted by the pose offset. A coarse collision test and
 * a scale notifier overlay are also handled here.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip;

import collection.InnerArray;
import ecs.EngineRegistry;
import app.quadenix.scene.FactoryKind;
import app.scene4.Furniture2;
import app.scene4.ModelFunctions;
import app.scene4.Model3DObj;
import app.geometry.Form;
import app.geometry.OrientedBox;
import app.geometry.Rect2;
import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reductions;
import app.camera.CameraPoseData;
import app.render4.Spatial;
import scale.ScaleNotifier;
import app.math.vector.Vector32;
import app.scene.CameraController;
import app.scene.ObjectCollection;

import java.util.HashMap;

public class SceneScaleHandler {

    /**
     * Default minimum distance between the camera and the center.
     */
    private static final float DEFAULT_MIN_DIST = 800;

    private final Vector32 upEndPosition;
    private final ScaleNotifier scaleNotifier;
    private boolean isCameraCollisionEnable;
    private final Spatial.Steppable camera;
    /**
     * Both positions keep these starting values until an update sees a valid box.
     */
    private final Vector32 cameraEndPosition = new Vector32(0, 1650, 3300);
    private final Vector32 cameraBeginPosition = new Vector32(0, 1650, 3300);
    private final ObjectCollection sceneContent;

    private final OrientedBox currentSceneBBox;
    private final Vector32 centerDefault = new Vector32(0, 400, 0);
    private float centerDistanceMin = DEFAULT_MIN_DIST;
    /**
     * A negative scale keeps fixed limits; a non-negative one ties the limit to distanceReset in
     * update.
     */
    private float centerDistanceMinScale = -1.0f;
    private float distanceReset = 1000;
    /**
     * The default pose has no target, so it frames the whole scene box.
     */
    private InnerPoseCamera camPose = new InnerPoseCamera();
    private float centerDistanceMax = 500000f;
    private float centerDistanceMaxScale = -1.0f;

    public SceneScaleHandler(final Spatial.Steppable camera) {
        final Vector32 vup = new Vector32(0.0f, 1.0f, 0.0f);
        vup.nor();
        upEndPosition = vup;
        // Looked up once for the collision test; update looks the collection up again on each
        // call.
        sceneContent = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);

        scaleNotifier = new ScaleNotifier();
        this.currentSceneBBox = new OrientedBox();
        this.currentSceneBBox.reset();

        this.camera = camera;
        // Hiding does not call update, so derived fields keep their initial values until the first
        // event or show.
        this.showScaleNotifier(false);

        CameraController.resetEvent.addCallback(this::update);

        CameraController.refreshEvent
                .addCallback(this::update);

        ObjectCollection.attachedEvent
                .addListener(furniture -> update());
        ObjectCollection.detachedEvent
                .addListener(furniture -> update());
        ObjectCollection.clearedEvent.addListener(state -> update());
        ObjectCollection.decorRemovedEvent
                .addListener(decor -> update());
        ObjectCollection.decorAddedEvent
                .addListener(decor -> update());
    }

    /**
     * For one corner, closest is the point on the axis through focus along direction that is level
     * with the corner. The corner's offset from that point is measured with dot2 against viewUp
     * and the side axis, divided by the matching half-angle tangent, and the axial distance from
     * focus to closest is added. The result is the running maximum with maxDistance.
     */
    private static float measureSeeDistance(
        Vector32 direction,
        Vector32
        focus,
        Vector32
        viewUp,
        double tanHalfFov,
        Vector32 minEndPosition,
        double tanHalfFovWidth,
        float maxDistance,
        Vector32 corner
    ) {
        final float proj_ca = corner.dot2(direction) - focus.dot2(direction);
        final Vector32 closest = new Vector32(focus);
        closest.add(direction.x * proj_ca, direction.y * proj_ca, direction.z * proj_ca);
        corner = new Vector32(corner);
        corner.subtract(closest.x, closest.y, closest.z);
        float distanceCenterCam = (float) Math.max(
            maxDistance,
            Math.max(
            viewUp.dot2(corner)
        / tanHalfFov, minEndPosition
                    .dot2(corner) / tanHalfFovWidth) + closest.distance(focus));
        return distanceCenterCam;
    }

    /**
     * Return the minimum distance from center to see needed to have the boxToSee entirely in the
     * Camera's view.
     *
     * @param boxToSee the OrientedBox we need to see
     */
    public float closestDistanceToSee(final OrientedBox boxToSee) {
		  // An invalid box needs no distance and yields 0.
		  if(!boxToSee.isValid()) {
		  	    return 0;
		  }

        final Vector32 focus = boxToSee.getCenter();
        final Vector32 direction = new Vector32(0f, 0f, 1f);
        // The view basis comes from this handler's camPose, not from any pose the caller used to
        // pick the box.
        direction.rotate(Vector32.UNIT_X, camPose.rollAngle);
        direction.rotate(Vector32.UNIT_Y, camPose.yawAngle);
        direction.nor();
        final Vector32 constVec = new Vector32(direction);
        // constVec is the side axis, perpendicular to the view direction and world up, and viewUp
        // is then rebuilt perpendicular to both.
        constVec.cross(Vector32.UNIT_Y);
        constVec.nor();
        final Vector32 viewUp = new Vector32(constVec);
        viewUp.cross(direction);
        viewUp.nor();
        final double tanHalfFov = Math.tan(Math.toRadians(camera.getFieldOfView() * .5f));
        // The horizontal half-angle tangent is the vertical one scaled by the camera's
        // width-to-height ratio.
        final double tanHalfFovWidth = (camera.getWidth() / camera.getHeight()) * tanHalfFov;

        final Vector32[] corners = boxToSee.getCorners();
		  final Iterable<Vector32> cornerList; {
			  	final InnerArray<Vector32> cornerHolder = new InnerArray<>(8);
				cornerHolder.addArray(corners);
			  	cornerList = cornerHolder;
		  }

        // Starting at 0 keeps the result non-negative, and each corner can only raise it.
        float distanceCenterCam = 0;

        for (final Vector32 corner : cornerList) {
            distanceCenterCam = measureSeeDistance(
                direction,
                focus,
                viewUp,
                tanHalfFov,
                constVec,
                tanHalfFovWidth,
                distanceCenterCam,
                corner
            );
        }

        return distanceCenterCam;
    }

    public Vector32 getCenter(final InnerPoseCamera poseCamera) {
        final OrientedBox focusBB = getFocusBbox(poseCamera);
        return focusBB.getCenter();
    }

    public OrientedBox getFocusBbox(InnerPoseCamera poseCamera) {
        OrientedBox focusObjBB = null;
        // A null pose falls back to this handler's own pose.
        if (poseCamera == null) {
            poseCamera = this.camPose;
        }
        if (poseCamera.target != null) {
            focusObjBB = poseCamera.target.getExternalModelBB();
        }

        // A target box is used only if it is valid; otherwise a copy of the scene box is shifted,
        // so currentSceneBBox itself never moves.
        if (focusObjBB != null && focusObjBB.isValid()) {
            focusObjBB.translateBy(poseCamera.centerCamOffset);
            return focusObjBB;
        }

        final OrientedBox sceneBB = new OrientedBox();
        sceneBB.set(this.currentSceneBBox);
        sceneBB.translateBy(poseCamera.centerCamOffset);
        return sceneBB;
    }

    public void setScreenNormalView(final Rect2 screenNormalView) {
        // 20 is added to the rect's top; the notifier is redrawn with null bounds only when
        // visible.
        scaleNotifier.screenY = screenNormalView.getTop() + 20f;

        if (scaleNotifier.getVisibility()) {
            scaleNotifier.updateBounds(null);
        }
    }

    public void showScaleNotifier(final boolean showOrNot) {
        if (showOrNot) {
            // update runs before show, while the notifier may still be hidden, so update refreshes
            // its bounds only if it was already visible.
            update();
            scaleNotifier.show();
        } else {
            scaleNotifier.hide();
        }
    }

    public Vector32 testCameraCollision(final Vector32 position) {
        // Keyed by object, so a key returned by more than one furniture keeps only the last box.
        final HashMap<Object, OrientedBox> candidates = new HashMap<>();
        final Vector32 cameraBoxAxes = new Vector32(500, 500, 500);
        final OrientedBox cameraBox = new OrientedBox(cameraBoxAxes);
        cameraBox.translateBy(position);

        for (final Furniture2 f : (Iterable<Furniture2>) sceneContent) {
            candidates.putAll(f.getWorldBoundingBoxes());
        }

        final Vector32 offset = new Vector32(0, 0, 0);
        for (final OrientedBox candidate : candidates.values()) {
            final double dist = candidate.getCenter().distance(cameraBox.getCenter());
            final double halfCornerDiag = candidate.getExtents().len() * 0.5;
            final double halfCameraDiag = cameraBox.getExtents().len() * 0.5;
            // A cheap distance pre-check. halfCameraDiag is half the camera box's extent length,
            // added to half the candidate's extent length.
            if (dist < (halfCornerDiag + halfCameraDiag)) {
                final Form.Contact contact = cameraBox.contactBox(candidate);
                if (contact.isValid()) {
                    // The points of all valid contacts are summed; with no contacts, or no
                    // furniture, the result is (0, 0, 0).
                    offset.add(contact.point);
                }
            }
        }
        return offset;
    }

    /**
     * Recomputes the scene bounds and the default camera positions.
     */
    public void update() {
        ObjectCollection objectCollection =
                (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);
        OrientedBox viewBb;


        // A room with a single item uses the collection's own bounds; otherwise the world bounds
        // of items passing the KIND_16 filter are unioned, starting from an empty box.
        if (objectCollection.hasRoom() && objectCollection.hasSingleItem()) {

            viewBb = objectCollection.computeBounds();
        } else {
            final PredicateFilteredIterable filtered =
                    new PredicateFilteredIterable(TrackballDispatchKind.KIND_16, objectCollection);
            viewBb = (OrientedBox) Reductions.fold(
                    new MappedIterable(filtered, ModelFunctions.WORLD_BOUNDS),
                    ModelFunctions.UNION_BOUNDS,
                    new OrientedBox());
            if (!viewBb.isValid()) {
                viewBb.setHalfSize(new Vector32(0, 0, 0));
            }
        }

        // With an invalid box, every derived value keeps its previous content, but the notifier
        // below is still refreshed.
        if (viewBb.isValid()) {

            this.currentSceneBBox.set(viewBb);
            // getCenter follows the pose target when one is set, so the default center can be the
            // target's center rather than the scene's.
            this.centerDefault.cpy(this.getCenter());
            this.distanceReset = this.closestDistanceToSee(this.getFocusBbox());

            // Example with distanceReset 2000 and both scales negative: max is 500000 / 1.5, about
            // 333333, min is 800, and distanceReset becomes 2000 * 1.5 = 3000. With a max scale of
            // 1.2 the max is 2400, and because 1.2 is below 1.5 the reset distance becomes 2400.
            this.centerDistanceMax =
                    (this.centerDistanceMaxScale >= 0.0f) ?
                            (this.distanceReset * this.centerDistanceMaxScale) :
                            (500000f / 1.5f);
            this.centerDistanceMin =
                    (this.centerDistanceMinScale >= 0.0f) ?
                            (this.centerDistanceMinScale * this.distanceReset) :
                            DEFAULT_MIN_DIST;

            this.distanceReset *=
                    (this.centerDistanceMaxScale >= 0.0f &&
                     this.centerDistanceMaxScale < this.camPose.scaleDistScene2Cam) ?
                            this.centerDistanceMaxScale :
                            this.camPose.scaleDistScene2Cam;


            final Vector32 direction = new Vector32(0f, 0f, 1f);
            direction.rotate(Vector32.UNIT_X, this.camPose.rollAngle);
            direction.rotate(Vector32.UNIT_Y, this.camPose.yawAngle);
            direction.nor();
            direction.scale(this.distanceReset);
            direction.add(this.centerDefault);
            // The clamp compares the length from the world origin, not from the center, and scales
            // the whole point back to the maximum.
            if (direction.len() >= this.centerDistanceMax) {
                direction.scale(this.centerDistanceMax / direction.len());
            }
            this.cameraEndPosition.cpy(direction);

            float startRoll = this.camPose.rollAngle;
            // With startAnimationUp, any roll above -60 starts at -60, for example the default
            // -30, and any other roll starts at -30.
            if (this.camPose.startAnimationUp) {
                startRoll = startRoll > -60 ? -60 : -30;
            }
            // Built like the end position but with the start roll and without the maximum clamp.
            this.cameraBeginPosition.setValues(0, 0, 1f);
            this.cameraBeginPosition.rotate(Vector32.UNIT_X, startRoll);
            this.cameraBeginPosition.nor();
            this.cameraBeginPosition.rotate(Vector32.UNIT_Y, this.camPose.yawAngle);
            this.cameraBeginPosition.nor();
            this.cameraBeginPosition.scale(this.distanceReset);
            this.cameraBeginPosition.add(this.centerDefault);
        }

        if (scaleNotifier.getVisibility()) {
            scaleNotifier.updateBounds(viewBb);
        }
    }

    public Vector32 getCenter() {
        return this.getCenter(null);
    }

    public OrientedBox getFocusBbox() {
        return this.getFocusBbox(null);
    }

    public InnerPoseCamera getCamPose() {
        return this.camPose;
    }

    public Spatial.Steppable getCamera() {
        return this.camera;
    }

    public Vector32 getCameraBeginPosition() {
        return this.cameraBeginPosition;
    }

    public boolean getCameraCollisionEnabled() {
        return this.isCameraCollisionEnable;
    }

    public Vector32 getCameraEndPosition() {
        return this.cameraEndPosition;
    }

    public Vector32 getCenterDefault() {
        return this.centerDefault;
    }

    public float getCenterDistanceMax() {
        return this.centerDistanceMax;
    }

    public float getCenterDistanceMin() {
        return this.centerDistanceMin;
    }

    public float getDistanceReset() {
        return this.distanceReset;
    }

    public Vector32 getUpEndPosition() {
        return this.upEndPosition;
    }

    // The scene and target events all recompute the bounds.
    public static void forwardTargetChange(final SceneScaleHandler handler, final Furniture2 target) {
        handler.update();
    }

    public static void forwardSceneChange(final SceneScaleHandler handler, final Model3DObj decor) {
        handler.update();
    }

    public static void forwardTargetLoaded(final SceneScaleHandler handler, final Furniture2 target) {
        handler.update();
    }

    public static void forwardSceneEvent(final SceneScaleHandler handler, final ObjectCollection.ObjectMap2 state) {
        handler.update();
    }

    public static void forwardViewEvent(final SceneScaleHandler handler, final Model3DObj decor) {
        handler.update();
    }

    public void setCamPose(final InnerPoseCamera camPose) {
        this.camPose = camPose;
    }

    public void setCameraCollisionEnable(final boolean isCameraCollisionEnable) {
        this.isCameraCollisionEnable = isCameraCollisionEnable;
    }

    public void setCenterDistanceMaxScale(final float centerDistanceMaxScale) {
        this.centerDistanceMaxScale = centerDistanceMaxScale;
    }

    public void setCenterDistanceMinScale(final float centerDistanceMinScale) {
        this.centerDistanceMinScale = centerDistanceMinScale;
    }

    /**
     * A default pose has roll -30, yaw 0, a distance scale of 1.5 and no target.
     */
    public static class InnerPoseCamera {

        public final Furniture2 target;
        public final Vector32 centerCamOffset = new Vector32(0, 0, 0);
        public float rollAngle = -30;
        public float yawAngle = 0f;
        public float scaleDistScene2Cam = 0.75f * 2.0f;
        public boolean startAnimationUp = true;

        private InnerPoseCamera() {
            this.target = null;
        }

        public InnerPoseCamera(final CameraPoseData poseData) {
            this.rollAngle = poseData.roll;
            this.yawAngle = poseData.yaw;
            this.scaleDistScene2Cam = poseData.scaleDistScene2Cam;
            this.startAnimationUp = true;

            // A model id of -1 means no target; an accessory id of -1 targets the model itself,
            // and any other value targets that accessory of the model.
            if (poseData.modelId == -1) {
                this.target = null;
            } else {
                final ObjectCollection collection =
                        (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);
                if (poseData.accessoryId == -1) {
                    this.target = collection.findById(poseData.modelId);
                } else {
                    this.target = collection.findById(poseData.modelId)
                            .findAccessoryById(poseData.accessoryId);
                }
            }

            // The offset is copied into this pose's own vector, so later changes to poseData do
            // not move it.
            this.centerCamOffset.cpy(poseData.centerCamOffset);
        }

    }
}
