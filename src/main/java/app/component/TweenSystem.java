/*
 * An engine that runs Universal Tween Engine animations on Tweenable objects. The constructor
 * registers a value accessor for Tweenable and registers a deferred action with the BEGIN_UPDATE
 * frame stage. onBeginUpdate advances the TweenManager by the device's delta time. startTween
 * looks up the registered instance by type id and starts a one-tween parallel timeline on its
 * manager, so an instance must exist before it is called.
 */
package app.component;

import frame.FrameEvents;
import app.main.DeviceInfo2;
import app.visualization.scene.DeferredAction;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenManager;
import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;
import util.AppUtils;

public final class TweenSystem extends Engine<Engine.EngineKey, Component2> {
  /**
   * Registering at class load ties ComponentFactory2 code 0 to this engine; startTween looks the
   * engine up by the returned id.
   */
  public static final int typeId = EngineRegistry.register(ComponentFactory2.KIND_0);
  public static final int[] EMPTY_IDS = new int[]{};
  public final TweenManager tweenManager;

  public TweenSystem() {
    this.tweenManager = new TweenManager();
    // Each new instance registers the accessor for Tweenable again, replacing the previous
    // registration.
    Tween.registerAccessor(Tweenable.class, new TweenSystem.ValueAccessor());
    FrameEvents.FrameStages.BEGIN_UPDATE.register(new DeferredAction(this, 6));
  }

  public static void startTween(Tweenable target, float seconds, float... values) {
    TweenSystem tween = (TweenSystem) EngineRegistry.findEngine(typeId);
    Timeline timeline = Timeline.createParallel();
    // Tween type 0 is passed, but ValueAccessor ignores tweenType, so every tween reads and writes
    // all of the target's values together.
    Tween tweenStep = Tween.to(target, 0, seconds);
    // At most three values are allowed: startTween(t, 0.5f, 1, 2, 3) passes, while four values
    // throw before anything starts.
    if (values.length > 3) {
      throw new RuntimeException("You cannot combine more than 3 attributes in a tween. You can raise this limit with Tween.setCombinedAttributesLimit(), which should be called once in application initialization code.");
    } else {
      tweenStep.target(values);
      // The tween was just created and not started, so this only enforces the library's rule that
      // casting comes before starting.
      if (tweenStep.isStarted()) {
        throw new RuntimeException("You can't cast the target of a tween once it is started");
      } else {
        // Casting to Tweenable makes the library use the ValueAccessor registered in the
        // constructor.
        tweenStep.cast(Tweenable.class);
        timeline.push(tweenStep);
        timeline.start(tween.tweenManager);
      }
    }
  }

  private static Engine create(EngineRegistry lookup) {
    return (Engine) (new TweenSystem());
  }

  public static Engine createInstance(EngineRegistry lookup) {
    return create(lookup);
  }

  public static void onBeginUpdate(TweenSystem self) {
    self.updateTweens();
  }

  private void updateTweens() {
    // Advances every running tween on this manager by the frame's delta time from DeviceInfo2.
    this.tweenManager.update(((DeviceInfo2) AppUtils.getInstance()).getDeltaTime());
  }

  @Override
  public int[] getDependencies() {
    return EMPTY_IDS;
  }

  @Override
  public int getComponentType() {
    return typeId;
  }

  @Override
  public Component2 createComponent(Entity entity, Engine.EngineKey parameters) {
    // No per-entity components are made; the engine only holds the tween manager.
    return null;
  }

  public interface Tweenable {
    void readValues(float[] values);

    void applyValues(float[] values);
  }

  /**
   * getValues returns returnValues.length, so the count it reports is the size of the buffer the
   * library passes in, not a count chosen by the Tweenable.
   */
  public static final class ValueAccessor implements TweenAccessor {
    @Override
    public int getValues(Object target, int tweenType, float[] returnValues) {
      ((Tweenable) target).readValues(returnValues);
      return returnValues.length;
    }

    @Override
    public void setValues(Object target, int tweenType, float[] newValues) {
      ((Tweenable) target).applyValues(newValues);
    }
  }
}
