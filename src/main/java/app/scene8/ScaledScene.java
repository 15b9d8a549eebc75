/*
 * Defines an inactive scene state that shows its PelleRix model while current and hides it on
 * reset. Construction creates a ScaleState, registers it as a camera listener on the controller,
 * and derives two horizontal unit directions from the camera's up vector: the flattened vector and
 * its cross product with the Y axis. ScaleState copies each camera-in transform into its own
 * transform and adds a dispatcher to the pinch events. Input, pause and resume do nothing.
 */
package app.scene8;

import app.flooring.PlacedItemTransform;
import app.gesture.PinchGesture;
import app.math.vector.Vector22;
import app.math.vector.Vector32;
import app.module.ModuleFactory;
import app.observable.IdleSubject;
import app.render2.CameraListener;
import app.render2.RenderView;
import app.render4.Spatial;
import app.scene.ArSceneController;
import app.scene4.UpdateDispatcher;
import app.scene7.SceneManager;
import app.touch.TouchEvent;
import scene2.PelleRix;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.SceneScaleHandler;

/** Inactive state showing the floor grid while it lasts, with two directions
 * computed from the camera direction projected on the horizontal plane.
 */
public final class ScaledScene
  extends TouchEvent
{

  // <<Attributes>> ===========================================================

  public static final int TYPE_ID =
          SceneManager.register(ModuleFactory.KIND_FOUR);

  public final ScaleState scaleState;
  public final SceneRenderer renderer = new SceneRenderer();


  // <<Constructor>> ==========================================================

  /** Construct the ScaledScene with the augmented reality controller.
   * @param controller
   */
  public ScaledScene(final ArSceneController controller) {
    this.scaleState= new ScaleState(controller.sceneScaleHandler);
    // Once registered, camera-in events reach scaleState.current through onCameraIn.
    controller.addListener(this.scaleState);

    this.scaleState.active= true;
    this.scaleState.model.show();
    /* Horizontal camera direction, then its cross product with the constant vector. */
    Vector32 direction= this.scaleState.camera.getUp();
    direction.y= 0f;
    direction.nor();
    // A copy is stored because the cross below changes direction in place.
    this.scaleState.startTransform= new Vector32(direction);
    direction.cross(new Vector32(Vector32.UNIT_Y));
    this.scaleState.endTransform= new Vector32(direction);
  }

  @Override
  public final void reset() {
    // Undoes the constructor's setup before the base reset: the model is hidden and both
    // directions are left null.
    this.scaleState.active= false;
    this.scaleState.model.hide();
    this.scaleState.startTransform= null;
    this.scaleState.endTransform= null;
    super.reset();
  }

  // <<Methods>> ==============================================================

  @Override
  public final void onInput(final Vector22 input) { }

  @Override
  public final void onPause() { }

  @Override
  public final void onResume() { }


  // <<Accessors>> ============================================================

  @Override
  public final boolean isActive() { return false; }

  @Override
  public final RenderView getRenderView() { return renderer; }

  @Override
  public final int getTypeId() { return TYPE_ID;  }

  // <<Static member-classes>> =========================================

  public static final class ScaleState
    implements CameraListener
  {

    // <<Attributes>> ===========================================================

    public PelleRix model;
    public boolean active;
    public Vector32 startTransform;
    public Vector32 endTransform;

    /**
     * Taken from the scale handler; the ScaledScene constructor reads its up vector.
     */
    public final Spatial.Steppable camera;
    public final Vector22 offset= new Vector22(0f, 0f);
    public final PlacedItemTransform current;
    public IdleSubject<PlacedItemTransform> pending;

    // <<Constructor>> ==========================================================

    /** Construct the ScaleState with the scene scale handler.
     * @param handler
     */
    public ScaleState(final SceneScaleHandler handler) {
      this.camera= handler.getCamera();
      this.model= new PelleRix(PelleRix.WHITE);
      // Starts inactive and hidden; the ScaledScene constructor turns both on.
      this.active= false;
      this.model.hide();
      this.startTransform= null;
      this.endTransform= null;

      this.pending= new IdleSubject<PlacedItemTransform>();
      this.current= new PlacedItemTransform();
      // Each ScaleState adds one more dispatcher, built around this state, to the static
      // PinchGesture.EVENTS list.
      PinchGesture.EVENTS.addListener(
          new UpdateDispatcher(this, 16));
    }

    // <<Accessors>> ==========================================================

    @Override
    public final void onCameraIn(final PlacedItemTransform view) {
      // Components are copied into this state's own transform, so later changes to view do not
      // reach current.
      this.current.position.setValues(
          view.position.x, view.position.y, view.position.z);
      this.current.rotation.setValues(
          view.rotation.x, view.rotation.y, view.rotation.z);
      this.current.scale.setValues(
          view.scale.x, view.scale.y, view.scale.z);
    }

    /**
     * Camera-out events are ignored, so current keeps the last camera-in transform.
     */
    @Override
    public final void onCameraOut(PlacedItemTransform capture) { }
  }
}
