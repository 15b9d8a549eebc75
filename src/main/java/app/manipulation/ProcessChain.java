package app.manipulation;

import app.actions.ActionUtils;
import app.ar.screen.ArScreenRenderer;
import app.events.ObjectSelector;
import app.focus.FocusController;
import app.touch.TouchEvent;
import app.iterable.Mappable;
import app.iterable.MappedIterable;
import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import app.iterable.Sequence;
import app.quadenix.scene.FactoryKind;
import app.scene.ArSceneController;
import app.scene4.Model3DObj;
import app.scene7.SceneManager;
import app.selection.Selectable;
import app.selection.SelectionSet;
import app.selection.SelectionTool;

import aurelienribon.tweenengine.Tween;

import collection.InnerArray;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.BasePointAccessor;

import java.util.Iterator;

import poi.ConfigPoint;
import poi.InfoPoint;

import touch.FocusToggleHandler;

/**
 * Sequential process pipeline.
 * Pipelines are iterable over their processes.
 */
public final class ProcessChain
    implements Sequence
{
  /** Pipeline registered processes. */
  public final InnerArray<Selectable> processes;

  /** New entry point processes pipeline. */
  public ProcessChain(ArSceneController scene) {
    // Animator shared by the processes.
    TweenAnimator animator = new TweenAnimator();

    processes = new InnerArray<>();

    // Register the selection.
    final SelectionSet selectionSet = new SelectionSet();

    // Register the processes.
    processes.add(new FocusController(
        selectionSet, scene, animator
    ));
    // Order matters: refresh and iteration visit FocusController, then ObjectSelector, then
    // SelectionTool, and all three share the same selection set and animator.
    processes.add(new ObjectSelector(
        selectionSet, scene,
        animator, ArScreenRenderer.cameraProvider
    ));

    // This chain is handed over before the listeners below are registered.
    processes.add(new SelectionTool(selectionSet, this));

    // Register tweenable classes to interpolate states.
    Tween.registerAccessor(ConfigPoint.class, new BasePointAccessor<>());
    // TweenAnimator tweens these point types with Tween.q, which needs an accessor registered for
    // them.
    Tween.registerAccessor(InfoPoint.class, new BasePointAccessor<>());

    // Registers various event listeners.
    SceneManager.sceneChanged.addListener(this::onEvent);
    // A scene change and a focus toggle both refresh every process; the event and flag values are
    // ignored.
    FocusToggleHandler.focusState.addListener(this::onFlag);
  }

  private static boolean isSameClass(
      Class clazz, Selectable process
  ) {
    // Exact class comparison, so a subclass of the requested type never matches.
    return process.getClass() == clazz;
  }

  /** Refreshes the pipeline. */
  private void onEvent(TouchEvent e) {
    refresh();
  }

  /** Refreshes the pipeline. */
  private void onFlag(Boolean ignored) {
    refresh();
  }

  /** Identifies a {@link Model3DObj} by the id of its root and its own id. */
  public static final class ProcessKey {
    public final long rootId;
    public final long id;
    /**
     * New key for the given {@link Model3DObj}.
     *
     * @param target Targeted {@link Model3DObj}.
     */
    public
    ProcessKey(Model3DObj target) {
      rootId = target.getRootParent().furnitureId;
      id = target.furnitureId;
    }

    /** Key with both ids set to {@code -1}. */
    public ProcessKey() {
      // Minus one in both ids marks a key with no target.
      rootId = -1L;
      id = -1L;
    }
  }

  /**
   * Find the given {@link Selectable} in the pipeline.
   *
   * @param clazz Given process type.
   * @param <ProcessType> Given process implementation.
   * @return An instance of the given class otherwise {@code null}.
   */
  public final <ProcessType extends Selectable>
  ProcessType findProcess(Class<ProcessType> clazz) {
    // Returns the first process in pipeline order whose class is exactly clazz, or null when none
    // is.
    return (ProcessType) IterableOps.firstMatch(
        process -> isSameClass(clazz, (Selectable) process), this);
  }

  /**
   * Refreshes all processes.
  **/
  public final void refresh() {
    // Applies REFRESH to every process in registration order.
    ActionUtils.applyKind(processes, FactoryKind.REFRESH);
  }

  /**
   * {@link Selectable} processes iterator.
   *
   * @return a {@link Selectable} {@link Iterator}.
   */
  @Override
  public final Iterator<Selectable> iterator() {
    return new InnerArray.InnerArrayIterator<>(processes);
  }

  @Override
  public final boolean any(FilterableIterable.Predicate2 predicate) {
    // True only when firstMatch returns a non-null entry.
    return null != IterableOps.firstMatch(predicate, this);
  }

  @Override
  public final boolean contains(Object entry) {
    return IterableOps.containsElement(this, entry);
  }

  @Override
  public final Sequence filter(FilterableIterable.Predicate2 predicate
  ) {
    return new PredicateFilteredIterable(predicate, this);
  }

  @Override
  public final Object first(FilterableIterable.Predicate2 predicate
  ) {
    return IterableOps.firstMatch(predicate, this);
  }

  @Override
  public final Sequence map(Mappable.Mapper mapper) {
    return new MappedIterable(this, mapper);
  }

  @Override
  public final Object reduce(Reducible.Reducer reducer, Object initial
  ) {
    return Reductions.fold(this, reducer, initial);
  }

  @Override
  public final Sequence resolve() { return new InnerArray<>(this); }

  /** A scene change (CallbackDispatcher's form of onEvent). */
  public static void handleEvent(ProcessChain self, TouchEvent e) {
    self.onEvent(e);
  }

  /** A focus toggle (UpdateDispatcher's form of onFlag). */
  public static void handleFlag(ProcessChain self, Boolean flag) {
    self.onFlag(flag);
  }
}
