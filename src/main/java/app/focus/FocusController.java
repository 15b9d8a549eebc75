/*
 * Keeps a focus target in step with scene changes and reports whether a furniture focus is active.
 * The constructor wires four listeners: object-collection cleared, decor added, decor removed and
 * scene-component state. While the controller is selected, the first three refocus the target on
 * the changed furniture; the fourth feeds applyFocusEvent. focusOn activates the controller and
 * emits true on the static busyFlag, while clearSelection resets the target's scene controller,
 * deactivates and emits false. Because busyFlag is static, all instances share it and each
 * construction clears it.
 */
package app.focus;

import app.iterable.Sequence;
import provider.AbstractJsonProvider;
import app.manipulation.TweenAnimator;
import app.observable.LatestValueSubject;
import app.scene.ArSceneController;
import app.scene.ObjectCollection;
import app.scene4.Furniture2;
import app.selection.Selectable;
import app.selection.SelectionSet;
import app.visualization.scene.SceneController;
import ecs.EngineRegistry;
import event.Publisher;
import poi.InfoPoint;
import poi.PoiObject;
import scene.SceneComponent;
import scene.SceneState;
import touch.PoiSelectionHandler;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

public final class FocusController
    extends Selectable
{

  public final PoiSelectionHandler focusSource;
  public final TweenAnimator state;
  public final ArSceneController scene;
  public InfoPoint poi;
  public final SelectionSet parent;
  public AbstractJsonProvider focusTarget;
  /**
   * Shared by every instance: its latest value is true after focusOn and false after a
   * clearSelection that found the controller selected.
   */
  public static final LatestValueSubject<Boolean>
      busyFlag =
      new LatestValueSubject<>();

  public FocusController(
      SelectionSet parent,
      ArSceneController arSceneController,
      TweenAnimator animator
  ) {
    this.scene = arSceneController; this.parent = parent;
    // Clearing here drops any value left behind by an earlier instance, since the subject is
    // static.
    busyFlag.clear();
    this.focusSource = new PoiSelectionHandler(this);
    this.state = animator;
    // Created before the listeners are registered, because the decor listeners call focusFurniture
    // on it whenever the controller is selected.
    this.focusTarget = new AbstractJsonProvider(6,null);
    // SelectionFocusListener kind 0 expects the event value to be an ObjectMap2 and focuses each
    // of its keys; ParentFocusListener kind 1, subscribed below, routes SceneState values to
    // applyFocusEvent.
    ObjectCollection.clearedEvent
        .addListener(new SelectionFocusListener(this, 0));
    ObjectCollection.decorAddedEvent
        .addListener(new ParentFocusListener(this, 0));
    ObjectCollection.decorRemovedEvent
        .addListener(new SelectionFocusListener(this, 1));
    ((SceneComponent) EngineRegistry
        .findEngine(SceneComponent.TYPE_ID)).subscribe(
        new ParentFocusListener(this, 1)
    );
  }

  private static boolean isNonPoiFocus(
      InfoPoint poiComponent
  ) {
    // True for any state other than POI_FOCUS, including a null state; a null poiComponent throws
    // NullPointerException.
    return !(poiComponent.state == PoiObject.PoiState.POI_FOCUS);
  }

  private void applyFocusEvent(SceneState event) {
    // Events without settings are ignored entirely, even disabling ones; a disabled event that has
    // settings clears the selection instead of switching mode.
    if (event.settings == null) { return; }
    if (!event.enabled) {
      this.clearSelection();
      return;
    }
    SceneController controller =
        (SceneController) EngineRegistry
            .findEngine(SceneController.TYPE_ID);
    ObjectCollection model =
        (ObjectCollection) EngineRegistry
            .findEngine(ObjectCollection.componentId);
    // The mode is set before the first model item is bound; then the controller is disabled and
    // marked ready, and the check only skips rewriting a flag that is already true.
    controller.setMode(event.settings);
    controller.bind(model.firstItem());
    controller.enabled = false;
    if (!controller.ready) { controller.ready = true; }
  }

  public static boolean acceptsFocus(InfoPoint poiComponent) {
    return isNonPoiFocus(poiComponent);
  }

  /**
   * Static entry point through which ParentFocusListener reaches the private handler.
   */
  public static void dispatchEvent(FocusController controller, SceneState event) {
    controller.applyFocusEvent(event);
  }

  @Override
  public final Publisher.Predicate2<Referencer.Ticket> createTicketFilter() {
    return focusSource;
  }

  @Override
  public final void clearSelection() {
    // Does nothing when not selected, so busyFlag emits false only after a real focus.
    if (!selected) return;
    ((SceneController) focusTarget.target).reset();
    deactivate();
    busyFlag.emit(false);
  }

  @Override
  public final void dispose() { }

  public final void focusOn(Furniture2 furniture) {
    // Invisible furniture skips fading, camera unblocking, selection and target focus, yet the
    // controller is still activated and busyFlag still emits true.
    if (furniture.getVisibility()) {
      Sequence<InfoPoint> items =
          furniture.getInfoPoints();
      // The furniture's info points are faded against the current camera before its root parent is
      // selected.
      this.state.fadeItems(
          scene.camera.getCamera(),
          items
      );
      scene.camera.setBlocked(false);
      parent.select(furniture.getRootParent());
      focusTarget.focusFurniture(furniture);
    }
    this.activate();
    busyFlag.emit(true);
  }
}
