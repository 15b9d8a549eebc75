package app.placement;

import app.math.vector.Vector32;
import app.pellerix.PelleRix;
import app.gesture.GestureHandler;
import app.render4.Spatial;
import app.scene.CameraController;
import app.scene4.Furniture2;
import app.selection.SelectionTool;
import event.Observable2;
import util.AppUtils;

/**
 * Base for a gesture-driven tool. Every interaction shares one PelleRix, and only the one whose
 * mode equals toolState.mode applies a gesture, so two listeners on the same gesture never both
 * act.
 */
public abstract class ObjectInteraction<Type extends GestureHandler> implements Observable2.Listener {
  public final SelectionTool editor;
  public final Spatial pointer;
  public final PelleRix.Mode mode;
  public final PelleRix toolState;

  public ObjectInteraction(SelectionTool editor, Spatial pointer, PelleRix.Mode mode, PelleRix toolState) {
    this.editor = editor;
    this.pointer = pointer;
    this.mode = mode;
    this.toolState = toolState;
  }

  /**
   * Checks whether <code>currentFurniture</code> reached <code>newPositionCurrentFurniture</code>. If it did not, the
   * difference is applied to the furniture placed before it in the selection, and <code>deltaTranslation</code> is
   * set to the translation that was actually applied.
   *
   * @param index index of the moved furniture in the selection
   * @param newPositionCurrentFurniture expected position, overwritten with the correction
   * @param currentFurniture furniture that has just been moved
   * @param deltaTranslation receives the translation actually applied to the furniture
   * @param currentPosition position of the furniture before the move
   */
  public final void stackBelow(int index, Vector32 newPositionCurrentFurniture, Furniture2 currentFurniture,
      Vector32 deltaTranslation, Vector32 currentPosition
  ) {
    newPositionCurrentFurniture.sub(currentFurniture.getPosition());

    // When all three components are within 0.1 of zero, nothing is passed on to the furniture
    // earlier in the selection.
    boolean shouldNotStack = AppUtils.isCloseTo(newPositionCurrentFurniture.x, 0, .1f)
        && AppUtils.isCloseTo(newPositionCurrentFurniture.y, 0, .1f)
        && AppUtils.isCloseTo(newPositionCurrentFurniture.z, 0, .1f);
    if (shouldNotStack) {
      return;
    }
    newPositionCurrentFurniture.scale(-1);
    deltaTranslation.set(currentFurniture.getPosition());
    deltaTranslation.sub(currentPosition);
    // Walks back from index - 1 to 0, so only furniture earlier in the selection is repositioned.
    // Index 0 repositions none.
    for (int i = index - 1; i >= 0; i--) {
      Furniture2 furniture_i = editor.selection.objects.get(i);
      furniture_i.setPosition(
          newPositionCurrentFurniture.x,
          newPositionCurrentFurniture.y,
          newPositionCurrentFurniture.z,
          true
      );
    }
  }

  @Override
  public void onUpdate(Object o) {
    // Every event source this listens to must deliver a GestureHandler.
    GestureHandler gesture = (GestureHandler) o;
    switch (gesture.phase) {
      case BEGIN:
        // BEGIN claims the mode only when no other interaction holds it.
        if (toolState.enabled && canApply((Type) gesture) && toolState.mode == PelleRix.Mode.NONE) {
          toolState.setMode(mode);
        }
        break;
      case MOVEMENT:
        if (toolState.enabled && canApply((Type) gesture)) {
          // A movement can also claim the free mode, for gestures whose BEGIN did not pass
          // canApply.
          if (toolState.mode == PelleRix.Mode.NONE) {
            toolState.setMode(mode);
          }
          if (toolState.mode == mode) {
            apply((Type) gesture);
          }
        }
        break;
      case END:
        // Only the holder releases the mode on END. With a selection present, the selected
        // furniture is then published to CameraController.
        if (toolState.enabled && toolState.mode == mode) {
          toolState.setMode(PelleRix.Mode.NONE);
          if (editor.hasSelection()) {
            CameraController.publish(editor.selection.objects);
          }
        }
        break;
    }
  }

  public abstract void unregister();

  /**
   * Subclasses add their own conditions and keep this check.
   */
  public boolean canApply(Type gesture) {
    return toolState.isModeAvailable(mode);
  }

  public abstract void apply(Type gesture);
}
