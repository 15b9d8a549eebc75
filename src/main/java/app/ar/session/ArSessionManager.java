/*
 * Keeps the per-session AR state that rendering and tracking read: camera image size, on-screen
 * view size, field of view, current anchor, light estimate and tracking phase. startTracking needs
 * renderer and session assigned first; it sizes the background quad, subscribes to the point-cloud
 * mode and restarts the search. Phase and orientation changes go through stateHolder, which emits
 * only when a value changes. anchorLock guards the anchor and the clearing of plane and anchor
 * data, and lightLock guards lightEstimate.
 */
package app.ar.session;

import android.app.Activity;

import app.observable.Observer;
import app.observable.Subscription;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.Frame;
import com.google.ar.core.LightEstimate;
import com.google.ar.core.Plane;
import com.google.ar.core.Session;

import sensors.LowPassSensorFilter;
import sensors.MotionProvider;
import sensors.SensorDataListener;
import sensors.SensorProvider;
import app.tracking.ArEngines;
import app.tracking.Initialization;
import app.tracking.PointCloudRenderer;
import app.tracking.TrackingConfig;
import orientation.AxisVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class ArSessionManager implements TrackingConfig, ArEngines {
  public final LowPassSensorFilter objectTracker = new LowPassSensorFilter();

  /**
   * Only the mode observer in startTracking writes it, and only to true, on a switch from enabled
   * to disabled.
   */
  public boolean ptCloudEnabled;
  public Subscription subscription;
  public PointCloudRenderer session;

  /**
   * Latest mode from session.getMode(); null before the first emission and after the mode stream
   * completes.
   */
  public PointCloudRenderer.PointCloudMode ptCloudState;
  public CameraBackgroundRenderer renderer;
  public Activity activity;
  public Session arCoreSession;

  public boolean ready;
  public int imageWidth;
  public int imageHeight;
  /**
   * Degrees of view the screen actually shows, set by updateFieldOfView.
   */
  public double fieldOfViewDegrees;
  public boolean sessionPaused;
  public boolean cameraReady;
  public long searchStartMillis;

  public String trackingMessage;

  public final Object anchorLock = new Object();
  public final Object lightLock = new Object();
  public Anchor anchor;
  public LightEstimate lightEstimate;
  public final TrackingStateHolder stateHolder = new TrackingStateHolder();
  public boolean firstFrame = true;

  public final HashMap<Plane, Plane> planeMap = new HashMap<>();
  public final ArrayList<Anchor> anchors = new ArrayList<>();
  public Initialization.TrackingPhase trackingState = Initialization.TrackingPhase.SEARCHING;

  /**
   * Only the z component decides: positive gives ORIENTATION_NOT_ENOUGH, and zero or negative
   * gives ORIENTATION_ENOUGH. The holder emits only on a change, and it starts at
   * ORIENTATION_ENOUGH, so a first call with z <= 0 emits nothing.
   */
  public final void updateOrientationState() {
    AxisVector unNormalizedData = objectTracker.orientation;

    Vector3 vector3 =
        new Vector3(
            (float) unNormalizedData.getEntry(0),
            (float) unNormalizedData.getEntry(1),
            (float) unNormalizedData.getEntry(2));
    if (vector3.z > 0.0f) {
      TrackingStateHolder holder = stateHolder;
      Initialization.OrientationState state =
          Initialization.OrientationState.ORIENTATION_NOT_ENOUGH;
      if (!state.equals(holder.currentOrientation)) {
        holder.orientationState.emit(state);
        holder.currentOrientation = state;
      }
    } else {
      TrackingStateHolder holder = stateHolder;
      Initialization.OrientationState state = Initialization.OrientationState.ORIENTATION_ENOUGH;
      if (!state.equals(holder.currentOrientation)) {
        holder.orientationState.emit(state);
        holder.currentOrientation = state;
      }
    }
  }

  /**
   * @param cameraRotated whether the camera was rotated or not
   * @param cameraFlipped whether the camera was flipped or not
   */
  public final void startTracking(Camera camera, boolean cameraRotated, boolean cameraFlipped) {
    int[] dims = camera.getTextureIntrinsics().getImageDimensions();

    int width = dims[0];
    imageWidth = width;
    int height = dims[1];
    imageHeight = height;
    CameraBackgroundRenderer cameraRenderer = renderer;
    Objects.requireNonNull(cameraRenderer);
    int screenWidth = Gdx.graphics.getWidth();
    float screenHeight = Gdx.graphics.getHeight();
    float screenWidthF = screenWidth;
    // A rotated camera's image width runs along the screen height, so the axes are swapped before
    // the aspect ratios are compared.
    float alongHeight = cameraRotated ? width : height;
    float alongWidth = cameraRotated ? height : width;
    // Scale the camera image so that it covers the whole screen.
    float scale;
    // Take a 1080x2340 screen and a rotated 1920x1080 image, giving alongHeight 1920 and
    // alongWidth 1080. 2340/1080 = 2.17 is not below 1920/1080 = 1.78, so the height is matched:
    // scale = 2340/1920 = 1.21875.
    if (screenHeight / screenWidthF < alongHeight / alongWidth) {
      scale = screenWidthF / alongWidth;
    } else {
      scale = screenHeight / alongHeight;
    }
    // The size stays in unrotated image axes (2340 x 1316.25 in the example, truncated to 1316);
    // updateTransform rotates it afterwards, so on screen it spans 1316 x 2340 and overflows the
    // 1080 width.
    Vector2 viewSize = new Vector2(width * scale, height * scale);
    cameraRenderer.viewWidth = (int) viewSize.x;
    cameraRenderer.viewHeight = (int) viewSize.y;
    cameraRenderer.updateTransform(cameraRotated, cameraFlipped);
    if (!firstFrame) {
      this.session.setVisible(true);
    }

    synchronized (anchorLock) {
      this.anchor = null;
    }
    subscription =
        this.session.getMode().subscribe(
            new Observer() {
              @Override
              public void onNext(Object mode) {
                PointCloudRenderer.PointCloudMode state = (PointCloudRenderer.PointCloudMode) mode;
                // The first emission compares against a null ptCloudState and never matches, so
                // only a real change from enabled to disabled counts.
                if (state == PointCloudRenderer.PointCloudMode.PT_CLOUD_DISABLE
                    && ArSessionManager.this.ptCloudState
                        == PointCloudRenderer.PointCloudMode.PT_CLOUD_ENABLE) {
                  ArSessionManager.this.ptCloudEnabled = true;
                }

                ArSessionManager.this.ptCloudState = state;
              }

              @Override
              public final void onComplete() {
                ArSessionManager.this.ptCloudState = null;
              }
            });

    searchStartMillis = TimeUtils.millis();
    setTrackingState(Initialization.TrackingPhase.SEARCHING);
  }

  public final boolean isLightValid() {
    boolean valid;
    synchronized (lightLock) {
      LightEstimate lightValue = lightEstimate;
      valid = lightValue != null && lightValue.getState() == LightEstimate.State.VALID;
    }
    return valid;
  }

  /**
   * Emits only when the new phase differs from both this.trackingState and the holder's last
   * published phase; passing the current phase does nothing.
   */
  public final void setTrackingState(Initialization.TrackingPhase trackingState) {
    if (trackingState != this.trackingState) {
      this.trackingState = trackingState;
      TrackingStateHolder holder = stateHolder;
      if (trackingState != holder.currentTrackingState) {
        holder.trackingStateObservable.emit(trackingState);
        holder.currentTrackingState = trackingState;
      }
    }
  }

  /**
   * Returns to a fresh search while holding anchorLock: it drops the anchor, message, stored
   * anchors and plane map, sets SEARCHING and restarts the search timer.
   */
  public final void reset() {
    synchronized (anchorLock) {
      anchor = null;
      trackingMessage = null;
      anchors.clear();
      planeMap.clear();
      setTrackingState(Initialization.TrackingPhase.SEARCHING);
      searchStartMillis = TimeUtils.millis();
    }
  }

  /**
   * Computes 2 * atan(size / (2 * focal length)) from the image intrinsics, using width and the x
   * focal length when horizontalFlip is set and height and the y focal length otherwise, then
   * narrows the angle to what the screen shows. Requires renderer to be set.
   */
  public final void updateFieldOfView(Frame frame, boolean horizontalFlip) {
    Camera camera = frame.getCamera();
    int[] dims = frame.getCamera().getImageIntrinsics().getImageDimensions();
    int imageWidth = dims[0];
    int imageHeight = dims[1];
    float[] focalLength = camera.getImageIntrinsics().getFocalLength();

    fieldOfViewDegrees =
        horizontalFlip
            ? 2.0 * Math.atan(imageWidth / (2.0f * focalLength[0]))
            : 2.0 * Math.atan(imageHeight / (2.0f * focalLength[1]));

    double degrees = Math.toDegrees(fieldOfViewDegrees);
    fieldOfViewDegrees = degrees;
    CameraBackgroundRenderer cameraRenderer = renderer;
    // When the image fills the screen width, derive the field of view from the visible height.
    if (cameraRenderer.viewWidth == Gdx.graphics.getWidth()) {
      // The tangent of the half angle is scaled by the screen's half height over the view's half
      // height. With a 2340x1080 landscape screen and a 1920x1080 image the view is 2340x1316, so
      // the tangent is multiplied by 540/658 and the angle shrinks to the visible band.
      float halfViewHeight = cameraRenderer.viewHeight / 2.0f;
      float tanHalf = (float) Math.tan(degrees * 0.01745329238474369 / 2.0);
      degrees =
          (float) Math.atan(Gdx.graphics.getHeight() / 2.0f * tanHalf / halfViewHeight)
              * 2.0f
              * 57.295776f;
    }
    fieldOfViewDegrees = degrees;
  }

  /**
   * Builds a gravity sensor provider bound to this manager's activity, so activity must be set
   * before this is called.
   */
  public static MotionProvider createTrackable(
      ArSessionManager arSessionManager, SensorDataListener listener) {
    return arSessionManager.createGravityTracker(listener);
  }

  private MotionProvider createGravityTracker(SensorDataListener listener) {
    return new SensorProvider(activity, listener, SensorDataListener.SensorType.GRAVITY);
  }

  @Override
  public final ArEngines engineType() {
    return this;
  }

  @Override
  public final Initialization initialization() {
    return stateHolder;
  }
}
