/*
 * Lazily created singleton that tracks the current scene. Factories are collected in a static
 * list. setScene rewires the render state to the new scene and announces it through the
 * sceneChanged publisher. The first getInstance call adds a STOP command to the frame dispose
 * callbacks, so the singleton is cleared on dispose. The instance's own TaskRunner is also
 * registered at construction.
 */
package app.scene7;

import app.dimension.TaskRunner;
import app.engine.EngineManager;
import frame.FrameEvents;
import app.render2.CameraSetup;
import app.render2.RenderState;
import app.scene.ArSceneController;
import app.scene.ObjectCollection;
import app.touch.TouchEvent;
import app.tracking.Lambda;
import collection.InnerArray;
import ecs.EngineRegistry;
import engine.FirstEngineRunner;
import event.Factory;
import event.Publisher;

/**
 * Manages a managed scene
 * and holds and manages references to observers which need to know about a new scene being setup
 */
public final class SceneManager {
  /**
   * This listener allows to subscribe on a scene change event, in order to initialize
   * its content.
   */
  public static final Publisher<TouchEvent> sceneChanged;
  public static final InnerArray<Factory<ArSceneController, TouchEvent>> factories;

  static {
    sceneChanged = Publisher.create();
    factories = new InnerArray();
  }

  public TouchEvent currentScene;

  /**
   * Returns the index of the factory just added. The first registration returns 0, the second 1,
   * and so on.
   */
  public static int register(final Factory<ArSceneController, TouchEvent> factory) {
    factories.add(factory);
    return factories.size - 1;
  }

  private SceneManager() {
    // Hands this manager to a TaskRunner in the frame dispose callbacks, so it is dealt with at
    // dispose time.
    FrameEvents.disposeCallbacks.add(new TaskRunner(this, 7));
  }

  public final void setScene(final TouchEvent sceneWrapper, final Lambda lambda) {
    // A null scene leaves everything unchanged, including currentScene.
    if (sceneWrapper != null) {
      ObjectCollection.refreshVisibility(sceneWrapper.getTypeId());
      final RenderState renderState = (RenderState) EngineRegistry.findEngine(RenderState.TYPE_ID);
      CameraSetup.setupCamera();
      // The outgoing view's onStart runs before the view is replaced. The new view then gets
      // onLayout with the render dimensions and the lambda.
      renderState.view.onStart();
      renderState.view = sceneWrapper.getRenderView();
      renderState.view.onLayout(renderState.dimensions, lambda);
      final EngineManager manager = EngineManager.getInstance();
      // The dirty flag is set only when the scene's type id equals the first engine runner's id.
      // Scale and default colour are reset on every switch.
      manager.dirtyFlag = sceneWrapper.getTypeId() == FirstEngineRunner.engineId;
      manager.scale = 0.f;
      manager.defaultColor.set(1.0f, 1.0f, 1.0f);
      // currentScene is assigned before publishing, so subscribers that read getCurrentScene see
      // the new scene.
      currentScene = sceneWrapper;
      sceneChanged.publish(currentScene);
    }
  }

  private void stopCurrent() {
    currentScene.reset();
  }

  public static final class Holder {
    public static SceneManager instance;

    public static SceneManager getInstance() {
      if (instance == null) {
        // The STOP command is added once, when the instance is first created, and it later calls
        // destroy.
        FrameEvents.disposeCallbacks.add(SceneCommand.STOP);
        instance = new SceneManager();
      }
      return instance;
    }

    private static void release() {
      // The current scene is reset once, by its manager's own dispose callback (exit).
      instance = null;
    }

    public static void destroy() {
      release();
    }
  }

  public static TouchEvent findScene(final int id) {
    // Returns the current scene only if its type id equals id, and null otherwise. The current
    // scene must already be set.
    return Holder.getInstance().currentScene.getTypeId() == id ? Holder.getInstance().currentScene : null;
  }

  public static TouchEvent getCurrentScene() {
    return Holder.getInstance().currentScene;
  }

  public static TouchEvent getScene(final SceneManager sceneManager) {
    return sceneManager.currentScene;
  }

  public static void exit(final SceneManager sceneManager) {
    // Resets the manager's current scene through stopCurrent.
    sceneManager.stopCurrent();
  }
}
