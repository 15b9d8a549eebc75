/*
 * Drives an orbit camera around a movable center, keeping the camera offset from that center as
 * spherical coordinates in old_position. A scroll observer and the speed setters store rotation,
 * zoom and pan speeds. update, run once per frame, damps those speeds, advances the
 * CameraAnimator, and passes the resulting spherical position and panned center to
 * forceCameraVectors. That method applies collision, distance and ground-height limits, then
 * writes position, direction and up through set, which also refreshes old_position. Animation
 * start and end callbacks toggle isValid, which gates scroll zoom and instant restores;
 * sensibility factors and the movement publisher are static and shared by all instances.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.animator.InnerAnimator;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.trackball.TrackballInteractionListener;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.trackball.TrackballPanListener;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.trackball.TrackballPhiRotationListener;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.trackball.TrackballScaleListener;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.trackball.TrackballThetaRotationListener;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.trackball.TrackballZoomListener;

import collection.Cooldown;
import collection.InnerArray;

import event.Observable2;
import event.Publisher;

import exception.ContextException;

import input.InputBindings;

import app.manipulation.ProcessChain;

import app.render4.Spatial;

import app.scene4.Furniture2;

import spherical.SphericalCoords;

import timing.FrameTimer;

import util.AppUtils;

import app.math.vector.Vector32;

import java.util.NoSuchElementException;

public class TrackballManipulator {

    /**
     * Broad motion category. As motionMode it gates scroll zoom while useModes is on, and it is
     * the value published through onCameraMovement.
     */
    public enum CameraMotionMode {
        ROTATION,
        PAN,
        ZOOM
    }

    /**
     * Finer motion kinds, each tied to one mode. setMovementState matches listeners by these
     * values, and ZOOM_SCROLL also switches the scroll observer.
     */
    public enum CameraMotionType {
        ROTATION_PHI(CameraMotionMode.ROTATION),
        ROTATION_THETA(CameraMotionMode.ROTATION),
        PAN(CameraMotionMode.PAN),
        ZOOM_FINGER(CameraMotionMode.ZOOM),
        ZOOM_SCROLL(CameraMotionMode.ZOOM);

        public final CameraMotionMode mode;

        CameraMotionType(CameraMotionMode mode) {
            this.mode = mode;
        }
    }

    /**
     * Multiplier that setConstantSensibility applies to each default factor. For example, HIGH
     * with a default zoom factor of 0.4 gives an effective zoom factor of 0.8.
     */
    public enum Sensibility {
        LOW(1.0f),
        MEDIUM(1.5f),
        HIGH(2.0f);

        public final float factor;

        Sensibility(float factor) {
            this.factor = factor;
        }
    }

    /**
     * Float fields start at 0, so until setDefaultSensibility runs every effective factor derived
     * from the defaults is 0 as well.
     */
    public static class CameraMotionSensibility {
        public float rotationFactor;
        public float panFactor;
        public float zoomFactor;
    }

    /** The camera managed by this trackball. */
    public final Spatial camera;

    /**
     * Supplies the default center, the distance limits, collision tests and the targets used by
     * restoreDefault.
     */
    public final SceneScaleHandler sceneScaleHandler;

    /** Tracks whether a scroll happened recently. */
    public final Cooldown isScrolling = new Cooldown(0.5);
    /** The default sensibility factors, before applying the selected sensibility. */
    private static final CameraMotionSensibility defaultSensibility = new CameraMotionSensibility();
    /** The sensibility factors currently applied. */
    public static final CameraMotionSensibility effectiveSensibility = new CameraMotionSensibility();

    /** Define the camera interaction listeners */
    private final InnerArray<TrackballInteractionListener<?>> listeners = new InnerArray<>();

    /** The velocity of the camera in spherical coordinates. */
    private final SphericalCoords cameraSphericalSpeed = new SphericalCoords();

    /** The camera position relative to the center, in spherical coordinates. */
    public final SphericalCoords old_position = new SphericalCoords();

    /** The pan velocity of the trackball center. */
    private final Vector32 trackballCenterSpeed = new Vector32(0, 0, 0);
    /** The target location of the trackball. */
    public Vector32 center;

    /**
     * Kept in a field so dispose can remove this same instance from zoomEvents.
     */
    private final Observable2.Listener<InputBindings.Distance> scrollObserver =
            new ScrollObserver(this);

    /** Mode of motion */
    private CameraMotionMode motionMode;
    /**
     * Starts at -1 from the constructor and is handed to the animator's turnAroundScene on every
     * update until setTurningAroundTime replaces it.
     */
    private float turnAroundSceneTime;
    /**
     * When false, scroll zoom works in any motionMode; when true, it works only while motionMode
     * is ZOOM.
     */
    private boolean useModes;

    private CameraMotionMode currentCameraMotion;
    /**
     * Set by the scroll observer. forceCameraVectors clears it and publishes ZOOM once the scroll
     * cooldown has expired, so a burst of scrolls yields one ZOOM event.
     */
    public boolean hasScrolled = false;

    /**
     * While true, update does nothing and isEnabled returns false.
     */
    private boolean blocked;

    public static final Publisher<CameraMotionMode> onCameraMovement = Publisher.create();

    /**
     * Armed by mouse presses and releases. setCurrentCameraMotion publishes only while it is armed
     * and then clears it, so each press or release allows at most one movement event.
     */
    private boolean throwSignal;

    // A mouse press or release flags a throw (see the listeners added in the constructor).
    public static void flagThrowSignal(final TrackballManipulator manipulator, final InputBindings.MouseEvent event) {
        manipulator.throwSignal = true;
    }

    /**
     * Has the same effect as flagThrowSignal; the event argument is not read.
     */
    public static void dispatchMouseEvent(final TrackballManipulator manipulator, final InputBindings.MouseEvent event) {
        manipulator.throwSignal = true;
    }

    public static class ScrollObserver implements Observable2.Listener<InputBindings.Distance> {
        private static final float RADIUS_PERCENT = 0.05f;

        private final TrackballManipulator parent;

        public ScrollObserver(TrackballManipulator parent) {
            this.parent = parent;
        }

        @Override
        public void onUpdate(InputBindings.Distance interaction) {
            // Scrolls are ignored during an animation, when isValid is false. isScrollEnabled
            // starts false, so scrolls are also ignored until setMovementState enables
            // ZOOM_SCROLL.
            if ((parent.isValid) && (parent.isScrollEnabled)) {
                if (!parent.useModes || (parent.motionMode == CameraMotionMode.ZOOM)) {
                    // not using modes OR modes are activated and the current mode is ZOOM
                    final float radius = parent.getCenter().distance(parent.getCamera().getPosition());
                    // Only the sign of the magnitude counts. With zoomFactor 1 and radius 10, a
                    // positive scroll gives factor -0.05 and a speed of 10·0.05/0.95 ≈ 0.526, and
                    // a negative scroll gives factor 0.05 and a speed of 10·-0.05/1.05 ≈ -0.476. A
                    // zero magnitude gives a speed of 0.
                    final float factor = -Math.signum(interaction.magnitude) * RADIUS_PERCENT
                            * TrackballManipulator.effectiveSensibility.zoomFactor;
                    parent.setZoomSpeed(radius * -factor / (factor + 1));

                    // Restarts the cooldown on every scroll; its start is in milliseconds since
                    // the epoch.
                    parent.isScrolling.isCooldownActive = true;
                    // last scroll update time
                    parent.isScrolling.cooldownStartTime = System.currentTimeMillis();

                    parent.hasScrolled = true;
                    parent.cameraAnimator.stopCameraRotation();
                }
            }
        }

    }


    private final CameraAnimator cameraAnimator;
    public boolean isValid;

    /**
     * Order matters here. old_position and center must be set before forceCameraVectors reads
     * them. The static sensibility is reset on each construction, which changes the effective
     * factors for every instance.
     */
    public TrackballManipulator(Spatial camera, SceneScaleHandler sceneScaleHandler,
            ProcessChain context, Sensibility sensibility) {
        this.camera = camera;
        this.sceneScaleHandler = sceneScaleHandler;
        this.old_position.setFromCartesian(camera.getPosition());
        this.center = new Vector32(sceneScaleHandler.getCenterDefault());
        this.motionMode = CameraMotionMode.ROTATION;
        // old_position and center are passed as both spherical and target, so the angle and radius
        // deltas are zero and the call returns before set. Its only effect here is the collision
        // or minimum-distance clamp on old_position.
        this.forceCameraVectors(this.old_position, this.center);
        this.isValid = true;
        this.cameraAnimator = new CameraAnimator(this, context);
        this.turnAroundSceneTime = -1;
        TrackballManipulator.setConstantSensibility(sensibility);

        final TrackballInteractionListener<?> scaleListener = new TrackballScaleListener(this);
        final TrackballInteractionListener<?> panListener = new TrackballPanListener(this);
        final TrackballInteractionListener<?> thetaListener = new TrackballThetaRotationListener(this);
        final TrackballInteractionListener<?> phiListener = new TrackballPhiRotationListener(this);
        final TrackballInteractionListener<?> zoomListener = new TrackballZoomListener(this);
        this.listeners.add(scaleListener);
        this.listeners.add(panListener);
        this.listeners.add(thetaListener);
        this.listeners.add(phiListener);
        this.listeners.add(zoomListener);

        InputBindings.zoomEvents.addListener(this.scrollObserver);
        InputBindings.mouseReleaseEvents.addListener(event -> this.throwSignal = true);
        InputBindings.mousePressEvents.addListener(event -> this.throwSignal = true);

        // isValid goes false at any animation start and back to true at the end, when
        // onAnimationStop also stops the animator's rotation.
        InnerAnimator.onBeginAnimation.addCallback(() -> this.isValid = false);

        InnerAnimator.onEndAnimation.addCallback(this::onAnimationStop);

    }

    private void onAnimationStop() {
        this.isValid = true;
        this.cameraAnimator.stopCameraRotation();
    }

    /** DeferredAction's form of onAnimationStop. */
    public static void invokeAnimationStop(final TrackballManipulator manipulator) {
        manipulator.onAnimationStop();
    }

    /**
     * Effective factor equals default factor times the sensibility factor; for example, a default
     * rotation of 2 with MEDIUM gives 3. A later setDefaultSensibility does not change the
     * effective values until this method runs again.
     */
    public static void setConstantSensibility(Sensibility sensibility) {
        TrackballManipulator.effectiveSensibility.panFactor =
                defaultSensibility.panFactor * sensibility.factor;
        TrackballManipulator.effectiveSensibility.zoomFactor =
                defaultSensibility.zoomFactor * sensibility.factor;
        TrackballManipulator.effectiveSensibility.rotationFactor =
                defaultSensibility.rotationFactor * sensibility.factor;
    }

    /**
     * Arguments come in rotation, pan, zoom order, unlike the field order of the assignments
     * below.
     */
    public static void setDefaultSensibility(float rotation, float pan, float zoom) {
        defaultSensibility.panFactor = pan;
        defaultSensibility.zoomFactor = zoom;
        defaultSensibility.rotationFactor = rotation;
    }

    /**
     * Disposes the animator and each listener in order, then detaches the scroll observer from
     * zoomEvents.
     */
    public void dispose() {
        if (cameraAnimator != null) cameraAnimator.dispose();
        for (int i = 0; i < this.listeners.size; i++) {
            if (i >= this.listeners.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            ((TrackballInteractionListener<?>) this.listeners.elements[i]).dispose();
        }

        InputBindings.zoomEvents.removeListener(this.scrollObserver);
    }

    /**
     * Applies the collision and distance limits to the given spherical position
     * around the target, then updates the camera position, direction and up vectors.
     */
    public void forceCameraVectors(final SphericalCoords spherical, Vector32 target) {
        // While AppUtils.initialized is true, this returns at once and leaves both the spherical
        // argument and the camera untouched.
        if (AppUtils.initialized) return;

        // Runs before any early return below, so the ZOOM event can fire even when the position
        // change is skipped.
        if (hasScrolled && !isScrolling.isActive()) {
            hasScrolled = false;
            onCameraMovement.publish(CameraMotionMode.ZOOM);
        }

        // Testing collision
        if (this.sceneScaleHandler.getCameraCollisionEnabled()) {

            // spherical is relative to target, so target is added to get a world position. After
            // the collision push-out vector is added, target is subtracted again to store the
            // corrected offset back into spherical.
            final Vector32 potentialPosition = spherical.toCartesian();
            potentialPosition.add(target.x, target.y, target.z);

            final Vector32 response = this.sceneScaleHandler.testCameraCollision(potentialPosition);

            if (!response.isZero()) {
                potentialPosition.add(response.x, response.y, response.z);
                potentialPosition.subtractVec(target);
                spherical.set(potentialPosition.x, potentialPosition.y, potentialPosition.z);
            }

            // keeps the radius magnitude at least 1
            if (Math.abs(spherical.radius) < 1.0f) {
                // For example, a radius of 0.4 becomes 1.0 and a radius of -0.3 becomes -1.0. With
                // collision enabled, the minimum center distance below is not applied.
                spherical.radius = spherical.radius < 0 ? -1.0f : 1.0f;
            }
        } else if (spherical.radius < this.sceneScaleHandler.getCenterDistanceMin()) {
            // Without collision testing, only the handler's minimum distance bounds the radius
            // from below.
            spherical.radius = this.sceneScaleHandler.getCenterDistanceMin();
        }

        // Deltas are measured against the last stored offset, which set refreshes and the branch
        // below may overwrite.
        final double delta_long = Math.abs(this.old_position.theta - spherical.theta);
        final double delta_lat = Math.abs(this.old_position.phi - spherical.phi);

        if (delta_long > 2.9845130209103035) { // rotating Camera to avoid the "pole" rotation case like :
            // north to south
            this.old_position.theta = spherical.theta;
            this.old_position.phi = spherical.phi;
            this.old_position.radius = spherical.radius;
            // The camera is left as it was on this call. old_position now holds the new angles and
            // radius, so the next call measures its deltas from them.
            return;
        }
        // skips negligible changes
        if (Math.toDegrees(delta_long) < 0.1f && Math.toDegrees(delta_lat) < 0.1f
                && Math.abs(old_position.radius - spherical.radius) < 0.1f
                && this.center.epsilonEquals(target, 0.1f)) {
            // Example: a theta change of 0.05 degrees, no phi change, a radius change of 0.02 and
            // a center within 0.1 of target all return here, so neither the camera nor center
            // changes.
            return;
        }
        // The maximum distance is applied only after the negligible-change test, so that test
        // compares the unclamped radius.
        spherical.radius = Math.min(spherical.radius, this.sceneScaleHandler.getCenterDistanceMax());

        // Example: with target.y 0, groundHeightLimit 5 and radius 10, y is 0.5, acos gives about
        // 1.047 and phiMax is about 2.094. With radius 4, y exceeds 1 and phiMax is π minus
        // MIN_PHI_ANGLE. phi then ends between MIN_PHI_ANGLE and phiMax.
        final float y = Math.abs(target.y - groundHeightLimit) / spherical.radius;
        final double phiMax = Math.PI - (Math.abs(y) > 1 ? MIN_PHI_ANGLE : Math.acos(y));
        spherical.phi = Math.max(Math.min(spherical.phi, phiMax), MIN_PHI_ANGLE);

        // Checked before center is overwritten, so a NaN target leaves center as it was. center is
        // copied into, so a reference obtained from getCenter or passed to setCenter sees the new
        // value.
        if (target.isNaN()) throw (new NanCenterException());
        this.center.cpy(target);
        final Vector32 position = spherical.toCartesian();
        position.add(this.center);

        // direction points from the camera to the center. right is UNIT_Y × direction, and up is
        // direction × right, both normalized.
        final Vector32 direction = new Vector32(this.center);
        direction.subtract(position.x, position.y, position.z);

        final Vector32 rightWay = new Vector32(Vector32.UNIT_Y);
        rightWay.cross(direction);
        rightWay.nor();

        final Vector32 rightOrigin = new Vector32(direction);
        rightOrigin.cross(rightWay);
        rightOrigin.nor();

        // set also recomputes old_position from this position and the center updated above.
        this.set(position, direction, rightOrigin);
    }

    /**
     * Copies the camera vectors into the given vectors.
     */
    public void get(Vector32 position, Vector32 target, Vector32 up) {
        // target receives the camera direction, not a point in the scene.
        position.cpy(camera.getPosition());
        target.cpy(camera.getDirection());
        up.cpy(camera.getUp());
    }

    /**
     * <p>
     * Tests to see if the camera is moving.
     * </p>
     *
     * @return true if the camera is currently moving, false otherwise.
     */
    public boolean isCameraMoving() {
        // Moving means any spherical speed component at or above 0.0001, a pan speed with squared
        // length above 0.001, or a running animator.
        return !(Math.abs(this.cameraSphericalSpeed.theta) < 0.0001f
                && Math.abs(this.cameraSphericalSpeed.phi) < 0.0001f
                && Math.abs(this.cameraSphericalSpeed.radius) < 0.0001f)
                || (this.trackballCenterSpeed.len2() > 0.001) || cameraAnimator.isRunnning();
    }

    /** Make sure the 'up' Camera vector is correct regarding to our positions & direction */
    public void rectifyUp(final Vector32 correctUp) {
        // correctUp is used as a camera position: direction runs from it to the center, and the up
        // vector is rebuilt as in forceCameraVectors. The camera position itself is left
        // unchanged.
        final Vector32 direction = new Vector32(this.center);
        direction.subtract(correctUp.x, correctUp.y, correctUp.z);

        final Vector32 right = new Vector32(Vector32.UNIT_Y);
        right.cross(new Vector32(direction));
        right.nor();

        final Vector32 newUp = new Vector32(direction);
        newUp.cross(new Vector32(right).nor());

        this.set(null, direction, newUp);
    }

    public void restablishCameraData(CameraDataSnapshot snapshot) {
        if (snapshot != null) {
            // The center is set before set is called, so the old_position that set computes is
            // relative to the snapshot's center. A null snapshot is ignored.
            setCenter(snapshot.getCamCenter());
            set(snapshot.getCamPos(), snapshot.getCamDir(), snapshot.getCamUp());
        }
    }

    /**
     * <p>
     * Restores the camera to the default position.
     * </p>
     *
     * @param smooth set to true if you wish to use a smooth animation; otherwise, false.
     */
    public void restoreDefault(final boolean smooth) {
        if (smooth) {
            this.cameraAnimator.runRestoreOriginalPositionAnimation();
            this.cameraAnimator.stopCameraRotation();
        } else if (this.isValid) {
            // Refreshes the handler before its begin position, default center and up are read.
            // When isValid is false and smooth is false, nothing happens.
            this.sceneScaleHandler.update();
            final Vector32 targetPosition = this.sceneScaleHandler.getCameraBeginPosition();
            final Vector32 targetCenter = new Vector32(this.sceneScaleHandler.getCenterDefault());

            // The second argument to set is a direction, the default center minus the begin
            // position, not a point.
            targetCenter.subtractVec(this.sceneScaleHandler.getCameraBeginPosition());

            this.set(targetPosition, targetCenter, this.sceneScaleHandler.getUpEndPosition());
        }
    }

    /**
     * Sets the camera position, direction and up vectors; null vectors are left unchanged.
     */
    public void set(Vector32 position, Vector32 direction, Vector32 origin) {
        // Each vector is checked for NaN just before it is applied. A valid position followed by a
        // NaN direction therefore leaves the camera already moved when the exception is thrown,
        // and old_position not updated.
        if (position != null) {
            if (position.isNaN()) {
                throw new CameraNaNValueException("The camera position is set to NaN");
            }
            this.camera.setPosition(position);
        }
        if (direction != null) {
            if (direction.isNaN()) {
                throw new CameraNaNValueException("The camera direction is set to NaN");
            }
            this.camera.setDirection(direction);
        }
        if (origin != null) {
            if (origin.isNaN()) {
                throw new CameraNaNValueException("The camera up is set to NaN");
            }
            this.camera.setUp(origin);
        }
        if (position != null) {
            // Stores the camera offset from the current center, so center must already hold the
            // intended value when this runs.
            this.old_position.set(position.x - this.center.x, position.y - this.center.y, position.z - this.center.z);
        }
    }

    /**
     * Update the trackball params by applying the current rotation, pan and zoom speeds.
     */
    public void update() {
        // pause is never set in this class, so only blocked stops updates here.
        if (!pause && !blocked) {
            final Vector32 upVector = this.camera.getDirection();
            upVector.nor();

            final Vector32 eyeVector = camera.getUp();
            // upVector holds the camera direction and eyeVector the camera up. look is their cross
            // product, the sideways axis used for the x part of the pan.
            final Vector32 look = new Vector32(eyeVector);
            look.cross(new Vector32(upVector));
            look.nor();

            // the speed applied during this update, taken before damping
            final SphericalCoords speed = new SphericalCoords(this.cameraSphericalSpeed);
            // Per update, theta and phi speeds keep 80%, radius speed keeps 70% and pan speed
            // keeps 90%. For example, a theta speed of 1 falls below isCameraMoving's 0.0001
            // threshold after 42 updates.
            this.cameraSphericalSpeed.theta *= 0.8f;
            this.cameraSphericalSpeed.phi *= 0.8f;
            this.cameraSphericalSpeed.radius *= 0.7f;

            final Vector32 sceneVectorSpeed = new Vector32(0, 0, 0);

            final Vector32 deltaVector = new Vector32(eyeVector);
            deltaVector.nor();
            // Pan y moves the center along the camera's up axis and pan x along look, both scaled
            // by the undamped pan speed.
            deltaVector.scale(this.trackballCenterSpeed.y);
            sceneVectorSpeed.add(deltaVector);
            deltaVector.cpy(look);
            deltaVector.nor();
            deltaVector.scale(this.trackballCenterSpeed.x);
            sceneVectorSpeed.add(deltaVector);

            // damps the pan speed
            this.trackballCenterSpeed.scale(0.9f);

            // The spherical speed reaches the position only through these animator calls. getTimer
            // must return a FrameTimer, or the cast throws ClassCastException.
            this.cameraAnimator.turnAroundScene(speed, this.turnAroundSceneTime, this.isValid,
                    this.old_position);
            this.cameraAnimator.update(((FrameTimer) AppUtils.getTimer()).getDeltaTime());
            // speed is overwritten with old_position as left by the animator, and that becomes the
            // spherical position passed on.
            speed.copyFrom(this.old_position);

            // The target is the current center shifted by this update's pan offset.
            sceneVectorSpeed.add(this.center);
            this.forceCameraVectors(speed, sceneVectorSpeed);
        }
    }

    public final static class NanCenterException extends ManipulatorException {
        public NanCenterException() {
            super("Setting the trackball center to Nan");
        }
    }

    /**
     * Replaces the pan speed rather than adding to it; z is always 0.
     */
    public void setPanSpeed(float x, float y) {
        this.trackballCenterSpeed.setValues(x, y, 0);
        this.cameraAnimator.stopCameraRotation();
    }


    /**
     * Only infinite values are rejected; the value is stored as given and not converted.
     */
    public void setPhiRotationSpeed(final double degree) {
        if (!Double.isInfinite(degree)) {
            this.cameraSphericalSpeed.phi = degree;
            this.cameraAnimator.stopCameraRotation();
        }
    }

    /**
     * Unlike the rotation setters, no check is made on the value.
     */
    public void setZoomSpeed(float speed) {
        this.cameraSphericalSpeed.radius = speed;
        this.cameraAnimator.stopCameraRotation();
    }

    public void setThetaRotationSpeed(final double degree) {
        if (!Double.isInfinite(degree)) {
            this.cameraSphericalSpeed.theta = degree;
            this.cameraAnimator.stopCameraRotation();
        }

    }

    public void setSpeedTurnAround(float angleTurningAround) {
        this.cameraAnimator.setSpeedTurnAround(angleTurningAround);
    }

    /**
     * Stored as given and handed to the animator on every update.
     */
    public void setTurningAroundTime(float frames) {
        this.turnAroundSceneTime = frames;
    }

    // @return the camera
    public Spatial getCamera() {
        return this.camera;
    }

    // @return the center
    public Vector32 getCenter() {
        return this.center;
    }

    // @return the SceneCenter
    public Vector32 getSceneCenter() {
        // This is the focus bounding-box center from the handler, which can differ from the
        // trackball center.
        return this.sceneScaleHandler.getFocusBbox().getCenter();
    }

    // @return is Valid
    public boolean isEnabled() {
        // False while blocked or while an animation has cleared isValid.
        return (!blocked) && this.isValid;
    }

    private boolean pause;

    public boolean isUsingModes() {
        return this.useModes;
    }
    /**
     * <p>
     * Runs the camera animation focusing on the given furniture.
     * </p>
     *
     * @param furniture the furniture to focus on.
     */
    public void runFocusFurniture(Furniture2 furniture) {
        this.getCameraAnimator().runFocusFurniture(furniture);
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Every listener whose managed type equals type is switched, so duplicates are all affected.
     */
    public void setMovementState(CameraMotionType type, boolean enablingSignal) {
        for (int i = 0; i < listeners.size; i++) {
            if (i >= listeners.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            final TrackballInteractionListener<?> listener = (TrackballInteractionListener<?>) listeners.elements[i];
            if (listener.getManagedType() == type) {
                listener.setEnabled(enablingSignal);
            }
        }

        // The scroll observer is not among the listeners, so its switch is kept separately here.
        if (type == CameraMotionType.ZOOM_SCROLL) {
            isScrollEnabled = enablingSignal;
        }
    }




    private boolean isScrollEnabled;


    public void setUseModes(boolean useModes) {
        this.useModes = useModes;
    }

    /**
     * Stores the caller's vector itself, and forceCameraVectors later copies into it. The camera
     * is not moved here.
     */
    public void setCenter(Vector32 vector) {
        if (vector.isNaN()) throw (new NanCenterException());
        this.center = vector;
    }

    /**
     * Lower bound for phi, and the gap left below π when the ground limit does not constrain phi.
     */
    private static final float MIN_PHI_ANGLE = 0.001f;

    /**
     * Static and mutable, so a change affects the phi limit of every instance on its next
     * forceCameraVectors call.
     */
    public static float groundHeightLimit = 5.0f;

    /**
     * The mode is always stored, but a non-null mode is published only when a mouse press or
     * release has armed throwSignal since the last publish.
     */
    public void setCurrentCameraMotion(CameraMotionMode newMode) {
        this.currentCameraMotion = newMode;

        if (newMode != null && throwSignal) {
            onCameraMovement.publish(newMode);
            throwSignal = false;
        }
    }

    // @return the cameraAnimator
    public CameraAnimator getCameraAnimator() {
        return this.cameraAnimator;
    }

    // @return the currentCameraMotion
    public CameraMotionMode getCurrentCameraMotion() {
        return this.currentCameraMotion;
    }

    // @return the motionMode
    public CameraMotionMode getMotionMode() {
        return this.motionMode;
    }

    // @param motionMode the motion mode to set
    public void setMotionMode(CameraMotionMode motionMode) {
        this.motionMode = motionMode;
    }

    public static class CameraNaNValueException extends ManipulatorException {

        public CameraNaNValueException(final String message) {
            super(message);
        }

    }

    /**
     * ContextException receives TrackballManipulator.class as the context of every manipulator
     * exception.
     */
    public static class ManipulatorException extends ContextException {

        public ManipulatorException(final String message) {
            super(TrackballManipulator.class,message);
        }

    }



  /** Marks the camera state as changed, as an animation start does. */
  public static void invalidate(final TrackballManipulator manipulator) {
    // isValid becomes true again only through onAnimationStop or invokeAnimationStop.
    manipulator.isValid = false;
  }
}
