/*
 * Callback placed in a CallbackList that either clears the SceneManager singleton or shuts down
 * the engine holder, depending on its kind. STOP and START are the shared instances.
 */
package app.scene7;

import callbacks.CallbackList;
import ecs.EngineRegistry;

public final class SceneCommand implements CallbackList.Callback {
  public static final SceneCommand STOP = new SceneCommand(0);
  public static final SceneCommand START = new SceneCommand(1);

  public final int kind;

  public SceneCommand(final int kind) {
    this.kind = kind;
  }

  @Override
  public void run() {
    switch (kind) {
      // Every kind other than 0 falls through to the engine holder shutdown.
      default:
      case 1 /* START */:
        EngineRegistry.EngineHolder.shutdown();
        break;
      case 0 /* STOP */:
        SceneManager.Holder.destroy();
        break;
    }
  }
}
