/*
 * Hands the message transform to onCameraIn on every camera listener registered with the
 * controller, in list order. The same object reaches each listener, and a null message is passed
 * on as it is.
 */
package app.commands;

import collection.InnerArray;
import app.command2.Command;
import app.render2.CameraListener;
import app.flooring.PlacedItemTransform;
import app.scene.ArSceneController;

public final class CommandNotifyMessage extends Command {
  public PlacedItemTransform message;

  @Override
  public final void rollback(final ArSceneController arSceneController) {}

  @Override
  public final void perform(final ArSceneController arSceneController) {
    PlacedItemTransform message = this.message;
    InnerArray<CameraListener> listeners =
        arSceneController.listeners;
    // Only indices below size are visited.
    for (int i = 0; listeners.size > i; i++) {
      CameraListener listener = (CameraListener) listeners.elements[i];

      listener.onCameraIn(message);
    }
  }
}
