/*
 * Runs one step of the AR screen, chosen by the mode given at construction. Mode 0 builds the
 * engine, scene controller and current scene, mode 1 runs one frame of update and render, and any
 * other mode only turns rendering on. Mode 1 reads sceneController, cameraProvider and the engine
 * singleton that mode 0 sets up, so setup has to run first. Each frame pulls an ARCore frame and
 * keeps the display geometry and the anchor and plane state on the session manager. It then runs
 * due commands from the shared queue, fires the frame stages in a fixed order, draws, steps
 * physics and flushes pending tracking callbacks. State is passed through static fields of
 * ArScreenRenderer and through singletons such as EngineManager, CommandQueue and EngineRegistry.
 */
package app.ar.screen;

import android.opengl.Matrix;
import android.view.Surface;

import aurelienribon.tweenengine.Tween;

import app.scene.ArSceneController;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.TimeUtils;
import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.TrackingState;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;

import app.tracking.FlooringMode;
import app.scene4.Furniture2;
import app.tracking.Initialization;
import app.tracking.TrackingCallback;
import app.tracking.ChangeType;

import render.GlRenderState;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import app.main.DeviceInfo2;
import app.scene.ObjectCollection;
import app.ar.session.ArSessionManager;
import app.ar.session.PlaneModel;
import app.ar.session.CameraBackgroundRenderer;
import app.engine.EngineManager;
import app.stats.CallFrequency;
import app.stats.OperationTiming;
import app.command2.Command;
import app.command2.CommandQueue;
import app.furniture.link.FurnitureException;
import app.manipulation.ProcessChain;
import app.math.vector.Vector32;
import app.pointcloud.BackgroundPointCloud;
import app.render2.RenderState;
import app.render4.Spatial;
import app.scene3.CameraProvider;
import app.scene7.SceneManager;
import engine.FirstEngineRunner;
import engine.SecondEngineRunner;
import app.touch.TouchEvent;
import callbacks.CallbackList;
import camera.CameraScreen;
import core.Config2;
import ecs.EngineRegistry;
import frame.FrameEvents;
import math.Matrix42;
import scene.SceneComponent;
import scene.SceneSizeUpdater;
import util.AppUtils;

/**
 * Each call to run dispatches on the mode fixed at construction, so one instance always does the
 * same kind of step for the same screen.
 */
public final class ArScreenTask implements CallbackList.Callback {
    /**
     * Selects the branch of run: 0 for setup, 1 for a frame, and any other value to enable
     * rendering.
     */
    public final int mode;
    /**
     * Renderer whose scene, tracking, flags and callback list each branch reads and writes.
     */
    public final ArScreenRenderer screen;

    @Override public final void run() {

        switch (this.mode) {
            // Initialisation
            case 0:
                ArScreenRenderer ar_activity = screen;

                // The engine singleton is cleared and Referencer is deleted before getInstance is
                // called, so the setup below configures the instance that getInstance returns
                // after that reset.
                if (EngineManager.instance != null)
                {
                    EngineManager.instance = null;
                }

                Referencer.deleteInstance();
                EngineManager.getInstance();

                // Screen size in pixels, cast to int. It drives the web icon folder, the portrait
                // test and the DENSITY_ERROR icon size, and it is set as the viewport further
                // down.
                DeviceInfo2 deviceInfo = (DeviceInfo2) AppUtils.getDeviceInfo();
                int width = (int) deviceInfo.getScreenWidth();
                int height = (int) deviceInfo.getScreenHeight();

                // The density bucket and the platform together choose the icon size, the icon
                // folder and the trackball sensitivity below.
                Config2.DensityLevel density = ((DeviceInfo2) AppUtils.getDeviceInfo()).getDensityBucket();
                Config2.Platform platform = ((DeviceInfo2) AppUtils.getDeviceInfo()).getPlatform();

                // On the web the icon size is always 48 and only the folder varies. A screen wider
                // than 1024 pixels takes hdpi; otherwise densities up to 1.5 and DENSITY_ERROR
                // take hdpi, and densities 2 to 4 take xhdpi.
                if (platform == Config2.Platform.WEB)
                {
                    ArScreenRenderer.iconSize = 48;
                    if (width > 1024)
                    {
                        ArScreenRenderer.iconPath = "3d/icons/drawable-hdpi/";
                    }
                    else
                    {
                        switch (density)
                        {
                            case DENSITY_0_75:
                            case DENSITY_1:
                            case DENSITY_1_5:
                            case DENSITY_ERROR: ArScreenRenderer.iconPath = "3d/icons/drawable-hdpi/"; break;
                            case DENSITY_2:
                            case DENSITY_3:
                            case DENSITY_4: ArScreenRenderer.iconPath = "3d/icons/drawable-xhdpi/"; break;
                        }
                    }
                    // One sensitivity triple serves every web screen, whatever its density.
                    TrackballManipulator.setDefaultSensibility(2.0f, 1.3f, 1.5f);
                }
                else
                {
                    // Other platforms scale icons with density. The middle sensitivity value falls
                    // as density rises: 1.4 up to bucket 1, 1.3 for 1.5, 1.2 for 2 and 1.1 for 3
                    // and 4, with DENSITY_ERROR back at 1.4.
                    switch (density)
                    {
                        case DENSITY_0_75:
                        case DENSITY_1:
                            ArScreenRenderer.iconSize = 48;
                            ArScreenRenderer.iconPath = "3d/icons/drawable-mdpi/";
                            TrackballManipulator.setDefaultSensibility(1.0f, 1.4f, 1.0f);
                            break;
                        case DENSITY_1_5:
                            // A portrait screen (width < height) that is not on Android steps one
                            // icon size down. For example, DENSITY_1_5 in portrait gets 48 from
                            // mdpi instead of 72 from hdpi.
                            if (width < height && platform != Config2.Platform.ANDROID)
                            {
                                ArScreenRenderer.iconSize = 48;
                                ArScreenRenderer.iconPath = "3d/icons/drawable-mdpi/";
                            }
                            else
                            {
                                ArScreenRenderer.iconSize = 72;
                                ArScreenRenderer.iconPath = "3d/icons/drawable-hdpi/";
                            }
                            TrackballManipulator.setDefaultSensibility(1.0f, 1.3f, 1.0f);
                            break;
                        case DENSITY_ERROR:
                            // With an unknown density the icon size is a twentieth of the longer
                            // side, so a 1920 by 1080 screen gives 1920 / 20 = 96.
                            ArScreenRenderer.iconSize = Math.max(width, height);
                            ArScreenRenderer.iconSize /= 20;
                            ArScreenRenderer.iconPath = "3d/icons/drawable-xxhdpi/";
                            TrackballManipulator.setDefaultSensibility(1.0f, 1.4f, 1.0f);
                            break;
                        case DENSITY_2:
                            // Same portrait rule one bucket up: a portrait non-Android screen gets
                            // 72 from hdpi, any other gets 96 from xhdpi.
                            if (width < height && platform != Config2.Platform.ANDROID)
                            {
                                ArScreenRenderer.iconSize = 72;
                                ArScreenRenderer.iconPath = "3d/icons/drawable-hdpi/";
                            }
                            else
                            {
                                ArScreenRenderer.iconSize = 96;
                                ArScreenRenderer.iconPath = "3d/icons/drawable-xhdpi/";
                            }
                            TrackballManipulator.setDefaultSensibility(1.0f, 1.2f, 1.0f);
                            break;
                        case DENSITY_3:
                        case DENSITY_4:
                            // The highest buckets share one rule: 96 from xhdpi in portrait off
                            // Android, otherwise 144 from xxhdpi.
                            if (width < height && platform != Config2.Platform.ANDROID)
                            {
                                ArScreenRenderer.iconSize = 96;
                                ArScreenRenderer.iconPath = "3d/icons/drawable-xhdpi/";
                            }
                            else
                            {
                                ArScreenRenderer.iconSize = 144;
                                ArScreenRenderer.iconPath = "3d/icons/drawable-xxhdpi/";
                            }
                            TrackballManipulator.setDefaultSensibility(1.0f, 1.1f, 1.0f);
                            break;
                    }
                }

                // Caps tween paths at two waypoints, a global setting of the tween engine.
                Tween.setWaypointsLimit(2);
                // The new camera provider is stored statically on ArScreenRenderer, and the frame
                // branch reads its camera and manipulator, so this must exist before any mode 1
                // run.
                ArScreenRenderer.cameraProvider = new CameraProvider();

                ((SceneComponent) EngineRegistry.lookup(SceneComponent.TYPE_ID)).subscribe(new SceneSizeUpdater(ar_activity));

                EngineRegistry.lookup(ObjectCollection.componentId);
                // The controller is built from the camera provider and the screen's tracking,
                // assets and settings. The plane handler, process chain and listeners are then
                // attached to it.
                screen.sceneController =
                        new ArSceneController(
                                ArScreenRenderer.cameraProvider, screen.tracking, screen.sceneAssets, screen.sceneSettings);
                // Plane handling follows the flooringApp flag and is given the furniture
                // collection from the registry, cast to an Iterable of Furniture2.
                screen.sceneController.arTracker.planeHandler.setHandlerType(
                        screen.flooringApp
                                ? FlooringMode.FLOORING_APP
                                : FlooringMode.NONE,
                        (Iterable<Furniture2>) (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId));

                // The process chain wraps the controller and must be created before it is handed
                // to the manipulator as its configuration manager.
                screen.sceneController.sceneView =
                        new ProcessChain(screen.sceneController);
                ArScreenRenderer.cameraProvider.manipulator.setConfigurationManager(screen.sceneController.sceneView);
                // The 32 bit of the shared flags turns on the display's extended mode; this step
                // only sets it and does not clear it.
                if ((ArScreenRenderer.flags & 32) == 32) {
                    screen.sceneController.display.extendedMode = true;
                }

                // The trackball manipulator is enabled only when the 1 bit of flags is set and the
                // scene type is the camera screen type; every other case disables it.
                if ((ArScreenRenderer.flags & 1) == 1 && ar_activity.sceneType == CameraScreen.SCREEN_TYPE) {
                    ArScreenRenderer.cameraProvider.manipulator.enable();
                } else {
                    ArScreenRenderer.cameraProvider.manipulator.disable();
                }
                // The scene is built: the engine takes the settings (quality, sensitivity) from now on.
                screen.engineReady = true;
                // Copies the readiness flag onto the engine singleton so that both hold the same
                // value.
                EngineManager.getInstance().ready = screen.engineReady;

                AppUtils.factory.initialize();
                ((DeviceInfo2) AppUtils.getDeviceInfo()).setViewport(width, height);
                // The engine and the camera provider are registered as controller listeners, in
                // that order.
                screen.sceneController.addListener(EngineManager.getInstance());
                screen.sceneController.addListener(ArScreenRenderer.cameraProvider);

                // The factory registered for this scene type builds the scene from the controller.
                // Its render view is then laid out against the screen as its dimensions, and the
                // scene is made current.
                TouchEvent v = SceneManager.factories.get(ar_activity.sceneType).create(screen.sceneController);
                RenderState view = (RenderState) EngineRegistry.lookup(RenderState.TYPE_ID);
                view.dimensions = ar_activity;
                view.view = v.getRenderView();
                view.view.onLayout(view.dimensions, null);
                SceneManager.Holder.getInstance().setScene(v, null);

                // A new screen starts unpaused, with white as the default colour and the scale at
                // 0; the frame branch later writes the light value into scale. The dirty flag is
                // set only when the scene type equals the first engine runner's id.
                EngineManager.getInstance().paused = false;
                EngineManager engineState = EngineManager.getInstance();
                engineState.dirtyFlag = ar_activity.sceneType == FirstEngineRunner.engineId;
                engineState.scale = 0.0f;
                engineState.defaultColor.setValues(1.0f, 1.0f, 1.0f);
                // The background point cloud component from the registry is kept as the engine
                // camera.
                EngineManager.getInstance().camera =
                        (BackgroundPointCloud) EngineRegistry.lookup(BackgroundPointCloud.TYPE_ID);
                // Runs the queued frame events once setup has finished.
                FrameEvents.instance.runAll();
                break;

            // Update - Render 3D
            case 1:
                ar_activity = screen;

                // Update timing starts here and stops just before render timing starts, so the two
                // periods do not overlap.
                OperationTiming.UPDATE_PERIOD.tick();
                CallFrequency.CALL_3D_UPDATE.tick();

                Config2 deviceConfig = AppUtils.getDeviceInfo();
                // Once AppUtils is initialized, the scene component's viewport size is used;
                // before that, the device screen size is used. The result is pushed to the device
                // info on every frame.
                width = (int)(AppUtils.initialized ? ((SceneComponent.ViewportSize.getViewportSize()).x) : ((DeviceInfo2)deviceConfig).getScreenWidth());
                height = (int)(AppUtils.initialized ? ((SceneComponent.ViewportSize.getViewportSize()).y) : ((DeviceInfo2)deviceConfig).getScreenHeight());
                ((DeviceInfo2) AppUtils.getDeviceInfo()).setViewport(width, height);

                // With rendering off, the else branch at the end only shows the screen without a
                // forced refresh and steps physics.
                if (ar_activity.renderEnabled)
                {
                    FrameEvents.FrameStages.BEGIN_UPDATE.trigger();

                    if (ar_activity.tracking != null)
                    {
                        // The tracking engine, cast to ArSessionManager, keeps the session state
                        // (anchors, planes, light, orientation flags) between frames.
                        ArSessionManager engineType = (ArSessionManager) screen.tracking.engineType();

                        // While firstFrame is set no ARCore frame is read, but the light value,
                        // the commands and the render stages below still run.
                        if (!engineType.firstFrame) {
                            // The label lets the anchor step leave the whole try block once a
                            // plane anchor has been fixed, which skips the rest of that frame's
                            // tracking work.
                            frameUpdate:
                            try {
                                // Until the session is ready, a background renderer is created and
                                // its first texture id is given to ARCore as the camera texture;
                                // this has to happen before update is called.
                                if (!engineType.ready) {
                                    engineType.renderer = new CameraBackgroundRenderer();
                                    engineType.arCoreSession.setCameraTextureName(engineType.renderer.textureIds[0]);
                                }

                                // Update ARCore session
                                final Frame frame = engineType.arCoreSession.update();
                                final Camera camera = frame.getCamera();

                                // The display is turned relative to the device's natural orientation
                                boolean nativePortrait = Gdx.input.getNativeOrientation() == Input.Orientation.Portrait;
                                // The display is landscape when the rotation differs from the
                                // natural orientation. For example, a portrait-native device at 90
                                // or 270 degrees, or a landscape-native one at 0 or 180.
                                int rotation = Gdx.input.getRotation();
                                boolean rotated = rotation == 90 || rotation == 270;
                                boolean isLandscape = nativePortrait != rotated;
                                // The display is reversed when it is turned 180 or 270 degrees.
                                boolean isRotationReversed = Gdx.input.getRotation() == 180 || Gdx.input.getRotation() == 270;

                                // Initialize on the first frame, update the transform on orientation change
                                if (!engineType.ready) {
                                    // sessionPaused and cameraReady hold the last seen landscape
                                    // and reversed flags here. The first frame starts tracking
                                    // with them; later frames only update the background transform
                                    // when either one changes.
                                    engineType.sessionPaused = isLandscape;
                                    engineType.cameraReady = isRotationReversed;
                                    engineType.startTracking(camera, isLandscape, isRotationReversed);
                                    // ready is set after startTracking, so the renderer and
                                    // texture setup above happen only once per session.
                                    engineType.ready = true;
                                } else if (isLandscape != engineType.sessionPaused || isRotationReversed != engineType.cameraReady) {
                                    engineType.sessionPaused = isLandscape;
                                    engineType.cameraReady = isRotationReversed;
                                    engineType.renderer.updateTransform(isLandscape, isRotationReversed);
                                }

                                engineType.updateOrientationState();

                                // The light estimate is written under lightLock, the same lock the
                                // light read further down takes.
                                synchronized (engineType.lightLock) {
                                    engineType.lightEstimate = frame.getLightEstimate();
                                }

                                engineType.updateFieldOfView(frame, isLandscape);

                                // On this path ready has always been set above by this point, so
                                // the camera background is drawn on every updated frame.
                                if (engineType.ready) {
                                    engineType.renderer.draw();
                                }

                                // Anchors and planes are worked on only while the camera is
                                // tracking; otherwise the session manager is reset.
                                if (camera.getTrackingState().equals(TrackingState.TRACKING)) {
                                    // A session that was searching moves to initializing as soon
                                    // as the camera tracks.
                                    if (engineType.trackingState == Initialization.TrackingPhase.SEARCHING)
                                        engineType.setTrackingState(Initialization.TrackingPhase.INITIALIZING);

                                    int currentRotation = Gdx.input.getRotation();
                                    // Maps degrees to Surface rotation constants; any other angle
                                    // gives 0, the value of Surface.ROTATION_0.
                                    int disp = currentRotation == 90 ? Surface.ROTATION_90 : (currentRotation == 270 ? Surface.ROTATION_270 : (currentRotation == 180 ? Surface.ROTATION_180 : 0));
                                    // Width and height of the camera image, read from its
                                    // intrinsics.
                                    int[] imgWH = camera.getImageIntrinsics().getImageDimensions();
                                    int imgW = imgWH[0];
                                    int imgH = imgWH[1];
                                    // isLandscape is set while the display is in portrait, across
                                    // the camera's landscape image: the image width and height are
                                    // then swapped before they are passed as the display size. The
                                    // random hit tests below use these same swapped values.
                                    if (isLandscape) {
                                        int swap = imgW;
                                        imgW = imgH;
                                        imgH = swap;
                                    }

                                    // The rotation constant and the image size, swapped when
                                    // landscape, are passed to ARCore as the display geometry.
                                    engineType.arCoreSession.setDisplayGeometry(disp, imgW, imgH);

                                    // Update anchors

                                    synchronized (engineType.anchorLock) {
                                        // anchorLock guards the saved anchor. Without a saved
                                        // anchor, one is searched for, and a temporary one is used
                                        // when none qualifies.
                                        Anchor anchorPlane = engineType.anchor;
                                        if (anchorPlane == null) {
                                            // Lowest upward-facing plane between 0.4 and 1.6 below the origin
                                            float closestPlane = 99999f;
                                            // p ends up as the last plane listed, whatever its
                                            // state, while trackedPlane is the lowest plane that
                                            // passes every test.
                                            Plane p = null, trackedPlane = null;
                                            for (Plane plane : engineType.arCoreSession.getAllTrackables(Plane.class)) {
                                                p = plane;
                                                float centerY = plane.getCenterPose().ty();
                                                // A plane qualifies when it is tracking, horizontal
                                                // and upward facing, and has a centre height
                                                // strictly between -1.6 and -0.4. The lowest one
                                                // wins: centres at -0.5 and -1.2 give -1.2, and -1.7
                                                // is skipped.
                                                if (plane.getTrackingState() == TrackingState.TRACKING && plane.getType() == Plane.Type.HORIZONTAL_UPWARD_FACING && centerY < closestPlane && centerY < -0.4f && centerY > -1.6f) {
                                                    closestPlane = centerY;
                                                    trackedPlane = plane;
                                                }
                                            }

                                            if (trackedPlane != null) {
                                                // The anchor is fixed only after more than 2000 ms
                                                // since the search started; before that, the code
                                                // falls through to a temporary anchor.
                                                if (TimeUtils.timeSinceMillis(engineType.searchStartMillis) > 2000) {
                                                    float[] anchorMatrix = new float[16];
                                                    // The anchor is saved on the session manager, and
                                                    // its inverse pose becomes the matrix sent with the
                                                    // created plane.
                                                    engineType.anchor = trackedPlane.createAnchor(trackedPlane.getCenterPose());
                                                    engineType.anchor.getPose().inverse().toMatrix(anchorMatrix, 0);
                                                    Matrix42 mat = new Matrix42(anchorMatrix);

                                                    // The plane's hash code, as a string, is stored in
                                                    // trackingMessage; the tracking branch later finds
                                                    // the same plane by comparing with this string.
                                                    engineType.trackingMessage = Integer.toString(trackedPlane.hashCode());
                                                    PlaneModel plane = new PlaneModel(trackedPlane, mat, true);
                                                    engineType.session.setPointState(plane, ChangeType.CREATED);

                                                    engineType.setTrackingState(Initialization.TrackingPhase.TRACKING);
                                                    // Leaves the try block at once, so this frame sends
                                                    // no camera pose, no plane updates and no point
                                                    // cloud reset.
                                                    break frameUpdate;
                                                }
                                            }

                                            // Fallback: a temporary anchor at the centre of the
                                            // last listed plane, used for this frame only.
                                            if (p != null)
                                                anchorPlane = p.createAnchor(p.getCenterPose());
                                        }

                                        if (anchorPlane != null)
                                        {
                                            float[] vec = new float[16];
                                            anchorPlane.getPose().inverse().toMatrix(vec, 0);
                                            // Only a temporary anchor is detached after its pose
                                            // is read; the saved anchor is kept for later frames.
                                            if (anchorPlane != engineType.anchor)
                                                anchorPlane.detach();
                                            Matrix42 matrix = new Matrix42(vec);

                                            float[] cameraT = new float[16];
                                            float[] cameraPose = new float[16];
                                            camera.getDisplayOrientedPose().toMatrix(cameraPose, 0);
                                            // The inverse anchor pose times the display-oriented
                                            // camera pose gives the camera in anchor space. The
                                            // arrays are column-major 4x4, so elements 12 to 14
                                            // are the translation, 8 to 10 the Z axis and 4 to 6
                                            // the Y axis.
                                            Matrix.multiplyMM(cameraT, 0, vec, 0, cameraPose, 0);

                                            // The position is scaled by 1000, so a translation of
                                            // 0.25 becomes 250.
                                            Vector32 position = new Vector32(cameraT[12], cameraT[13], cameraT[14]);
                                            position.scale(1000f);
                                            // Forward is the negated Z axis because the camera
                                            // looks down its negative Z. Both axes are normalised
                                            // before they are passed to setIntrinsics.
                                            Vector32 forward = new Vector32(-cameraT[8], -cameraT[9], -cameraT[10]);
                                            forward.nor();
                                            Vector32 up = new Vector32(cameraT[4], cameraT[5], cameraT[6]);
                                            up.nor();
                                            engineType.session.setIntrinsics(position.x, position.y, position.z, up.x, up.y, up.z, forward.x, forward.y, forward.z);

                                            // Before a plane is fixed, random hit-test points are
                                            // gathered as anchors and sent out as a point display.
                                            if (engineType.trackingState != Initialization.TrackingPhase.TRACKING) {
                                                for (Plane plane : engineType.arCoreSession.getAllTrackables(Plane.class)) {
                                                    // New sampling for a plane runs only while fewer
                                                    // than 200 anchors are held. Each sampling takes
                                                    // five random screen hit tests and keeps the hits
                                                    // that lie inside that plane's polygon.
                                                    if (engineType.anchors.size() < 200) {
                                                        List<HitResult> hits = new ArrayList<>();
                                                        for (int i = 0; i < 5; i++)
                                                            hits.addAll(frame.hitTest((int) Math.floor(Math.random() * imgW), (int) Math.floor(Math.random() * imgH)));

                                                        for (HitResult hit : hits) {
                                                            Pose pose = hit.getHitPose();
                                                            if (plane.isPoseInPolygon(pose))
                                                                engineType.anchors.add(plane.createAnchor(pose));
                                                        }
                                                    }

                                                    // copy anchors to vertex buffer
                                                    FloatBuffer vertices = FloatBuffer.allocate(engineType.anchors.size() * 4);
                                                    // Each anchor adds four floats, x, y, z and 1, so 50
                                                    // anchors fill 200 floats of the buffer sized above.
                                                    for (Anchor pointAnchor : engineType.anchors) {
                                                        float[] t = pointAnchor.getPose().getTranslation();
                                                        vertices.put(t[0]);
                                                        vertices.put(t[1]);
                                                        vertices.put(t[2]);
                                                        vertices.put(1.0f);
                                                    }
                                                    // The points are sent with the inverse anchor matrix
                                                    // after each plane's sampling.
                                                    engineType.session.updatePoints(vertices, vec);
                                                }
                                            } else
                                            {
                                                // Once tracking, the visible planes are compared
                                                // with planeMap, and the fixed plane is found among
                                                // them by its hash string.
                                                Plane tracked = null;
                                                ArrayList<Plane> visible_planes = new ArrayList<>();
                                                for (Plane plane : engineType.arCoreSession.getAllTrackables(Plane.class)) {
                                                    if (plane.getTrackingState() == TrackingState.TRACKING) {
                                                        if (Integer.toString(plane.hashCode()).equals(engineType.trackingMessage))
                                                            tracked = plane;
                                                        visible_planes.add(plane);
                                                    }
                                                }

                                                ArrayList<Plane> removed_planes = new ArrayList<>();
                                                for (Plane plane : engineType.planeMap.keySet()) {
                                                    // A known plane is kept if it is the fixed plane, is
                                                    // subsumed by it, or is visible; the rest are
                                                    // reported as removed. If no plane matched, tracked
                                                    // is null, so a plane that no other plane subsumes
                                                    // is also kept.
                                                    if (Integer.toString(plane.hashCode()).equals(engineType.trackingMessage) || plane.getSubsumedBy() == tracked || visible_planes.contains(plane))
                                                        continue;

                                                    removed_planes.add(plane);
                                                }

                                                // Removals are gathered first and applied
                                                // afterwards, so planeMap is not changed while its
                                                // key set is being iterated.
                                                for (Plane arPlane : removed_planes) {
                                                    // A removed plane is sent with a new default
                                                    // Matrix42 rather than the anchor matrix.
                                                    PlaneModel plane = new PlaneModel(arPlane, new Matrix42(), false);
                                                    engineType.session.setPointState(plane, ChangeType.REMOVED);
                                                    engineType.planeMap.remove(arPlane);
                                                }

                                                // A visible plane new to planeMap is stored and
                                                // reported as CREATED, any other as UPDATED; each
                                                // one carries the current inverse anchor matrix.
                                                for (Plane arPlane : visible_planes) {
                                                    ChangeType state = ChangeType.UPDATED;
                                                    if (!engineType.planeMap.containsKey(arPlane)) {
                                                        state = ChangeType.CREATED;
                                                        engineType.planeMap.put(arPlane, arPlane);
                                                    }
                                                    PlaneModel plane = new PlaneModel(arPlane, matrix, false);
                                                    engineType.session.setPointState(plane, state);
                                                }
                                            }
                                        }
                                    }
                                } else
                                    engineType.reset();

                                // When the point cloud flag is on, empty points are sent once and
                                // the flag is cleared.
                                if (engineType.ptCloudEnabled) {
                                    engineType.session.updatePoints(null, null);
                                    engineType.ptCloudEnabled = false;
                                }

                            } catch (Exception e) {
                                // Any exception thrown by the tracking work is printed and the
                                // frame carries on with commands and rendering.
                                e.printStackTrace();
                            }
                        }

                        // The pixel intensity is mapped with i * 2 - 1 and then quartered: 0.7
                        // gives (1.4 - 1) * 0.25 = 0.1, and 0.5 gives 0. Validity is checked again
                        // under lightLock, and the value stays 0 if it fails there.
                        if (((ArSessionManager) screen.tracking.engineType()).isLightValid()) {
                            ArSessionManager sessionManager = (ArSessionManager) screen.tracking.engineType();
                            float currentLight = 0f;
                            synchronized (sessionManager.lightLock) {
                                if (sessionManager.isLightValid())
                                    currentLight = sessionManager.lightEstimate.getPixelIntensity() * 2f - 1.0f;

                                currentLight *= 0.25f;
                            }
                            // The light value becomes the engine scale, which setup reset to 0.
                            EngineManager.getInstance().scale = currentLight;
                        }
                    }


                    // Commands with order 0 run now; the others have their order reduced by one
                    // and are requeued. Order therefore counts frames to wait, so order 2 runs on
                    // the third frame.
                    CommandQueue queue = CommandQueue.InstanceHolder.getInstance();
                    ArSceneController scene = screen.sceneController;
                    LinkedBlockingDeque<Command> commands = new LinkedBlockingDeque<>();

                    // Run due commands, keep the others for a later frame
                    while (!queue.queue.isEmpty()) {
                        final Command command;
                        // Only the removal itself is locked, on the ModelLoader class object; the
                        // command runs outside that lock.
                        synchronized (app.command2.ModelLoader.class) {
                            command = queue.queue.removeFirst();
                        }
                        if (command.order == 0)
                            try {
                                // A FurnitureException is printed and logged, and the loop goes
                                // on; other exceptions are not caught here.
                                command.execute(scene);
                            } catch (FurnitureException e) {
                                e.printStackTrace();
                                GlRenderState.logError(e);
                            }
                        else {
                            command.order--;
                            commands.add(command);
                        }
                    }

                    // Waiting commands are appended only after the drain, because appending them
                    // inside the loop would keep the queue from emptying.
                    while (!commands.isEmpty())
                        queue.queue.add(commands.removeFirst());

                    // The frame stages fire in a fixed order from update through render, after the
                    // commands have run.
                    FrameEvents.FrameStages.UPDATE.trigger();
                    FrameEvents.FrameStages.END_UPDATE.trigger();
                    FrameEvents.FrameStages.PRE_RENDER.trigger();
                    FrameEvents.FrameStages.BEGIN_RENDER.trigger();
                    FrameEvents.FrameStages.RENDER.trigger();

                    OperationTiming.UPDATE_PERIOD.tock();

                    OperationTiming.RENDER_PERIOD.tick();

                    // With deferred refresh the forceRefresh flag decides whether to refresh and
                    // is cleared after one use; otherwise every frame refreshes.
                    if (screen.sceneController.state.deferredRefresh)
                    {
                        EngineManager.showScreen(ArScreenRenderer.cameraProvider.camera, screen.forceRefresh);
                        screen.forceRefresh = false;
                    }
                    else
                        EngineManager.showScreen(ArScreenRenderer.cameraProvider.camera, true);

                    FrameEvents.FrameStages.END_RENDER.trigger();

                    if (screen.tracking != null) {
                        screen.tracking.engineType();
                    }

                    // Physics steps with the camera after rendering, and is skipped while the
                    // engine is paused.
                    Spatial.Steppable state = ArScreenRenderer.cameraProvider.camera;
                    if (!EngineManager.getInstance().paused)
                        EngineManager.getInstance().physics.update(state, false);
                    OperationTiming.RENDER_PERIOD.tock();

                    FrameEvents.FrameStages.POST_RENDER.trigger();


                    // Pending callbacks run when waiting for the AR scene, frameDelay has reached
                    // 0 and the current scene is one of the two engine runner types. When not
                    // waiting, they run once the current scene is neither type.
                    int currentSceneType = SceneManager.getCurrentScene().getTypeId();

                    // Run pending callbacks once the current scene matches what they wait for
                    if (!screen.pendingCallbacks.isEmpty() && ((screen.waitForArScene && screen.frameDelay == 0 && (currentSceneType == FirstEngineRunner.engineId || currentSceneType == SecondEngineRunner.engineId)) ||
                            (!screen.waitForArScene && currentSceneType != FirstEngineRunner.engineId && currentSceneType != SecondEngineRunner.engineId)))
                    {
                        // Null entries are skipped, and the list is cleared after the loop, so
                        // each callback fires once.
                        for (TrackingCallback callback : screen.pendingCallbacks) {
                            if (callback != null)
                                callback.invoke();
                        }
                        screen.pendingCallbacks.clear();
                    }


                    // frameDelay counts down by one per rendered frame only while waiting. It is
                    // checked above before the decrement, so a delay of 2 lets the callbacks run
                    // on the third frame.
                    if (screen.waitForArScene && screen.frameDelay > 0)
                        screen.frameDelay--;

                } else {
                    // With rendering off, the screen is shown without a forced refresh, and none
                    // of the tracking, commands or frame stages run.
                    EngineManager.showScreen(ArScreenRenderer.cameraProvider.camera, false);

                    Spatial.Steppable state = ArScreenRenderer.cameraProvider.camera;
                    if (!EngineManager.getInstance().paused)
                        EngineManager.getInstance().physics.update(state, false);
                }

                break;

            default:
                // Any other mode only turns rendering on, so later mode 1 runs take the full
                // update path.
                screen.renderEnabled = true;
                break;
        }
    }

    /**
     * Stores the screen and the mode; nothing runs until run is called.
     */
    public ArScreenTask(ArScreenRenderer v, int mode) {
        this.mode = mode;
        this.screen = v;
    }
}
