package app.manipulation;

import format.DateFormatter;
import frame.FrameEvents;
import app.geometry2.Ray2;
import app.main.DeviceInfo2;
import app.math.vector.Vector32;
import app.render4.Spatial;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import collection.InnerArray;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.animator.InnerAnimator;

import poi.ConfigPoint;
import poi.PoiObject;

import util.AppUtils;

/** Handles the visibility tweens of the points in the scene. */
public final class TweenAnimator extends InnerAnimator {
  /** Tween engine. */
  public final TweenManager tweenManager;
  /** Not used. */
  public int count;
  /** Points animated since the last fade-out. */
  public final InnerArray<PoiObject> animatedItems = new InnerArray<>();

  /** New {@link TweenAnimator}. */
  public TweenAnimator() {
    tweenManager = new TweenManager();
    // Tweens only advance when the UPDATE stage fires; nothing else in this class calls update on
    // the manager.
    FrameEvents.FrameStages.UPDATE.register(this::updateTweens);
  }

  /** DeferredAction's form of updateTweens. */
  public static void update(final TweenAnimator animator) {
    animator.updateTweens();
  }

  private void updateTweens() {
    // Each step uses the device delta time, so the 0.5 tween durations are in the same unit as
    // that delta.
    tweenManager.update(
        ((DeviceInfo2) AppUtils.getDeviceInfo()).getDeltaTime()
    );
  }

  // Picker to check item visibility.
  public final Ray2 picker = new Ray2();

  /**
   * Fades the given points in or out depending on their state and visibility.
   *
   * @param target The {@link Spatial} the points are seen from.
   * @param items The {@link PoiObject}s to be updated.
   */
  public void fadeItems(
      Spatial target, Iterable<? extends PoiObject> items
  ) {
    final Timeline visibilities = Timeline.createParallel();
    for (final PoiObject poi : items) {
      final Tween visibility = Tween.to(poi, 0, 0.5f);
      // Priority: a focused point always goes to 1; otherwise the ray check decides when
      // DateFormatter.enabled is set; otherwise a ConfigPoint follows isAccessible and any other
      // point goes to 1. Hidden is 0.001, not 0.
      visibility.target(poi.state == PoiObject.PoiState.POI_FOCUS ? 1 :
          DateFormatter.enabled ?
              this.runCheck(target, poi) :
              poi instanceof ConfigPoint ?
                  ((ConfigPoint) poi).isAccessible() ? 1 : 0.001F :
                  1);
      visibilities.push(visibility);
      // Points are recorded whatever their target, so fadeOutAll fades every point touched since
      // the last fade-out.
      animatedItems.add(poi);
    }

    visibilities.start(tweenManager);
  }

  private float runCheck(Spatial target, PoiObject item) {
    final Vector32 sourcePosition = target.getPosition();

    final Vector32 sourceDirection = new Vector32(item.getWorldPosition());
    sourceDirection.subtractVec(sourcePosition);
    sourceDirection.nor();
    picker.set(sourcePosition, sourceDirection);
    float distance = picker.origin.distance(item.getWorldPosition());

    // A hit within 10 units before the point does not hide it. Example: point at 50 gives 40; a
    // hit at 45 leaves it visible, a hit at 30 hides it.
    distance -= 10f;

    final Ray2.HitDistance hitDistance1 =
        item.getRootParent().intersect(picker);

    boolean greaterDistance;
    // Hidden only when the hit is valid and no farther than the shortened distance.
    if (hitDistance1.isValid() && !(distance < hitDistance1.value))
      greaterDistance = true;
    else
      greaterDistance = false;

    // Hidden when something lies in front of the point or it is off screen.
    return greaterDistance || !(item.screenPosition.len2() > 0) ?
        0.001f :
        1f;
  }

  @Override
  public void pause() {
    tweenManager.pause();
  }

  @Override
  public void resume() {
    tweenManager.resume();
  }

  /** Fades out all animated points. */
  public void fadeOutAll() {
    final Timeline visibilities = Timeline.createParallel();
    for (final PoiObject item : animatedItems) {
      final Tween visibility = Tween.to(item, 0, 0.5F);
      visibility.target(0.0F);
      visibilities.push(visibility);
    }

    visibilities.start(tweenManager);
    // Cleared only after the fade-out tweens are started, so the next fadeItems call records a
    // fresh set.
    animatedItems.clear();
  }
}
