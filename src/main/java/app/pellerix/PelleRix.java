/*
 * Keeps the placement grid and floor plane in step with the current selection. The constructor
 * builds a hidden grid button and a hidden, unselectable floor plane, maps MOVE, ROTATE and UP to
 * their interaction tools, and registers a frame callback and four scene listeners. Those
 * listeners reach the static handlers, which either reset the mode to NONE or call refreshGrid.
 * activate and deactivate flip enabled, block or release the camera manipulator, and show or hide
 * the floor and grid button. refreshGrid turns the selection's bounding box and orientation into
 * floor-grid shader parameters and an on-screen button position.
 */
package app.pellerix;

import app.render4.Spatial.Steppable;
import app.main.DeviceInfo2;
import callbacks.CallbackList;
import frame.FrameEvents;
import app.geometry.OrientedBox;
import app.math.vector.Vector32;
import app.placement.LiftInteraction;
import app.placement.MoveInteraction;
import app.placement.ObjectInteraction;
import app.placement.RotateInteraction;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import app.scene.node.SceneNode;
import app.render6.ToggleButton;
import app.scene.ObjectCollection;
import app.scene3.CameraProvider;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.selection.SelectionTool;
import app.visualization.scene.DeferredAction;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import math.Matrix42;
import pipeline.RenderPipeline;
import util.AppUtils;

import java.util.EnumMap;

public final class PelleRix {

  /*
   * ////////// MEMBERS ////////////
   */
  public final CameraProvider config;
  public final SelectionTool scene;
  public final scene2.PelleRix floorPlane;
  public final ToggleButton grid;
  public final EnumMap<Mode, ObjectInteraction<?>> toolsByMode =
      new EnumMap<>(Mode.class);
  public Mode mode = Mode.NONE;
  public boolean enabled;
  /**
   * When false, activate and deactivate leave the floor plane's visibility alone, and refreshGrid
   * skips the floor-grid parameters.
   */
  public boolean showFloor = true;
  /** The frame callback registered by the constructor, unregistered on dispose. */
  public final CallbackList.Callback listenerHandle = new DeferredAction(this, 8);

  /*
   * ////////// CONSTRUCTOR ////////////
   */

  public PelleRix(final SelectionTool scene,
      final CameraProvider config) {
    this.config = config;
    this.scene = scene;
    enabled = true;

    // Starts hidden; activate shows it only when UP is available for the selection.
    grid = new ToggleButton();
    grid.hide();

    // Placed at the origin, marked unselectable and hidden until activate shows it.
    floorPlane = new scene2.PelleRix(Model3D.Orientation.floor,
        new Vector32(0.0f, 0.0f, 0.0f));
    floorPlane.setSelectable(false);
    floorPlane.hide();

    final Steppable camera = config.camera;
    final ObjectInteraction<?> moveTool =
        new MoveInteraction(scene, camera, this);
    final ObjectInteraction<?> rotationTool =
        new RotateInteraction(scene, camera, this);
    final ObjectInteraction<?> liftTool =
        new LiftInteraction(scene, camera, this);

    toolsByMode.put(Mode.MOVE, moveTool);
    toolsByMode.put(Mode.ROTATE, rotationTool);
    toolsByMode.put(Mode.UP, liftTool);

    // Bind to event
    FrameEvents.FrameStages.UPDATE.register(listenerHandle);

    // React to scene events
    ObjectCollection.detachedEvent.addListener(new GridUpdateListener(this, 0));
    // Along with detachedEvent above, which resets the mode through selectionCleared, these three
    // listeners each end in refreshGrid. clearedEvent goes through sceneChanged, decorAddedEvent
    // through cameraChanged and decorRemovedEvent through transformChanged.
    ObjectCollection.clearedEvent.addListener(new GridEventListener(this, 0));
    ObjectCollection.decorAddedEvent.addListener(new GridUpdateListener(this, 1));
    ObjectCollection.decorRemovedEvent.addListener(new GridEventListener(this, 1));
  }

  /*
   * ////////// PUBLIC INTERFACE : INTERACTION STATE ////////////
   */

  public final void deactivate() {
    grid.hide();
    // The mode is released before enabled is cleared, because setMode drops requests while
    // disabled.
    setMode(Mode.NONE);
    enabled = false;
    config.manipulator.setBlocked(false);
    if (showFloor) {
      floorPlane.hide();
    }
  }

  public final void activate() {
    enabled = true;
    // Blocks the camera manipulator while placement is active; deactivate releases it.
    config.manipulator.setBlocked(true);
    if (showFloor) {
      floorPlane.show();
    }
    if (isModeAvailable(Mode.UP)) {
      grid.show();
    } else {
      grid.hide();
    }
  }

  /*
   * ////////// PUBLIC INTERFACE : GRID PARAMETERS ////////////
   */

  public final boolean isModeAvailable(final Mode _mode) {
    // Without a selection, every mode is allowed
    final int flags = scene.hasSelection() ?
        scene.selection.selectionFlags :
        7;
    // Every bit of the mode's configValue must be present in flags, and the selection must not be
    // floor_and_wall. For example, 7 is MOVE|UP|ROTATE (1|2|4). Flags 5 tested against UP (2) give
    // 5 & 2 = 0, so UP is refused, while NONE (0) passes the bit test for any flags.
    return (flags & _mode.configValue) == _mode.configValue &&
        scene.selection.orientation != Model3D.Orientation.floor_and_wall;
  }

  public final void setMode(final Mode _mode) {
    if (enabled) {
      mode = _mode;
    }
  }

  public final void refreshGrid() {
    // Does nothing unless the floor is shown or the grid button is currently visible.
    if (showFloor || grid.getVisibility()) {

      OrientedBox box = scene.computeBoundingBox();
      if (!box.isValid()) {
        return;
      }

      if (showFloor) {
        // Get floor position
        final Vector32 bbPosition = new Vector32(0.0f, 0.0f, 0.0f);
        // expandBoundingBox writes into bbPosition; floorPosition is a separate copy, so the y and
        // z edits below leave bbPosition unchanged.
        this.scene.expandBoundingBox(bbPosition);
        final Vector32 floorPosition = new Vector32(bbPosition.x,
          bbPosition.y, bbPosition.z);

        // For wall objects, the floor plane moves to the box centre shifted by half the z extent
        // along the box's negative X axis, and the floor z follows it. For example, centre (1, 2,
        // 3), X axis (1, 0, 0) and z extent 0.4 give (0.8, 2, 3).
        if (this.scene.selection.orientation == Model3D.Orientation.wall) {
          Vector32 boxPos = box.getCenter();
          Vector32 boxX = box.getAxisX();
          Vector32 boxOffset = new Vector32(boxX);
          boxOffset.scale(-1.f);
          boxPos.add((Vector32) boxOffset.scl(box.getExtents().z / 2.f));
          floorPosition.z = boxPos.z;
          this.floorPlane.setPosition(boxPos.x, boxPos.y, boxPos.z, false);
        }

        final Vector32 extents = box.getExtents();

        // Compute fade distance
        final float[] sizes = { extents.x, extents.y, extents.z, };
        // Starting from negative infinity lets the first extent win the first comparison.
        // fadeDistance is 80% of the largest extent, so extents (2, 0.5, 1) give 1.6.
        float largest = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
          largest = Math.max(largest, sizes[i]);
        }
        final float fadeDistance = largest * .8f;

        final Model3D.Orientation orientation = this.scene.selection.orientation;
        // Only a floor plane whose stencil representation carries PelleRixParams is updated;
        // otherwise the computed values are dropped.
        final Representation3D representation =
            (Representation3D) this.floorPlane.getComponent(EnvironmentProgram.stencilKey);
        if (representation != null) {
          final RenderPipeline.RenderInfo params = representation.sceneShaderKey;
          if (params instanceof scene2.PelleRix.PelleRixParams) {
            final scene2.PelleRix.PelleRixParams gridParams =
                (scene2.PelleRix.PelleRixParams) params;
            gridParams.fadeDistance = fadeDistance;
            switch (orientation) {
              case floor:
              case floor_and_wall:
                // For floor placement, the origin is pinned to y = 0 and the grid gets a freshly
                // constructed transform.
                floorPosition.y = 0.0f;
                gridParams.origin = floorPosition;
                gridParams.alignedToFloor = false;
                representation.scene.setTransform(new Matrix42());
                break;
              case wall: {
                gridParams.origin = floorPosition;
                gridParams.alignedToFloor = false;
                // Stand the grid up against the wall
                final Matrix42 rotation =
                    new Matrix42().rotate(Vector32.UNIT_X, 1.570795f);
                rotation.translate(0.0f, 0.0f, this.floorPlane.getPosition().z);
                representation.scene.setTransform(rotation);
                break;
              }
              default:
                AppUtils.logError("[PelleRix] : Error, orientation not recognized");
                break;
            }
          }
        }
      }

      // The button goes to the projected box centre, truncated to whole units, then clamped so it
      // stays fully on screen. For example, with screen width 1080 and button width 100, x = 1050
      // becomes 980 and x = -20 becomes 0.
      if (grid.getVisibility()) {
        // Bounding box 2D position
        final Vector32 bbCenter = config.camera.project(box.getCenter());
        // Set the grid button to the box center position, kept inside the screen
        final float buttonX = (int) (bbCenter.x);
        final float buttonY = (int) (bbCenter.y);
        final DeviceInfo2 screen = (DeviceInfo2) AppUtils.getDeviceInfo();
        final float screenWidth = screen.getScreenWidth();
        final float screenHeight = screen.getScreenHeight();
        final SceneNode spatial = grid.state;
        spatial.setPosition(
            Math.max(Math.min(buttonX, screenWidth - spatial.size.x), 0.0f),
            Math.max(Math.min(buttonY, screenHeight - spatial.size.y), 0.0f));
      }
    }
  }

  /*
   * ////////// EVENT HANDLERS ////////////
   */

  public static void sceneChanged(final PelleRix _this,
      final app.scene.ObjectCollection.ObjectMap2 eventData) {
    // These static bridges are called by GridEventListener and GridUpdateListener; each forwards
    // to the private handler on the given instance.
    _this.onSceneChanged(eventData);
  }

  public static void transformChanged(final PelleRix _this, final Model3DObj eventData) {
    _this.onTransformChanged(eventData);
  }

  public static void cameraChanged(final PelleRix _this,
      final Model3DObj eventData) {
    _this.onCameraChanged(eventData);
  }

  public static void selectionCleared(final PelleRix _this,
      final Furniture2 eventData) {
    _this.onSelectionCleared(eventData);
  }

  /**
   * Runs on detachedEvent; setMode ignores the reset while the instance is disabled.
   */
  private void onSelectionCleared(final Furniture2 eventData) {
    setMode(Mode.NONE);
  }

  private void onSceneChanged(final app.scene.ObjectCollection.ObjectMap2 eventData) {
    refreshGrid();
  }

  private void onCameraChanged(final Model3DObj eventData) {
    refreshGrid();
  }

  private void onTransformChanged(final Model3DObj eventData) {
    refreshGrid();
  }

  /*
   * ////////// INTERNAL CLASSES ////////////
   */
  public enum Mode {
    /**
     * configValue is the bit that isModeAvailable tests against the selection flags: MOVE 1, UP 2
     * and ROTATE 4. NONE is 0, which every flag set satisfies.
     */
    MOVE(1), ROTATE(
        4), UP(2), NONE(0x0);
    private Mode(final int _configValue) {
      configValue = _configValue;

    }

    private final int configValue;
  }
}
