/*
 * Pushes two colours to the background notifier and tells its listeners. The command's left and
 * right colours are copied into the notifier singleton's first and second slots, then each
 * registered listener's onUpdate receives the notifier. Copying before notifying lets listeners
 * read the new colours from the notifier. rollback does nothing.
 */
package app.commands;

import app.background.Background3DObj;
import collection.InnerArray;
import app.command2.Command;
import event.Observable2;
import graphics.Color2;
import app.scene.ArSceneController;

public final class CommandUpdateListeners extends Command {
  /**
   * Both colours are final and allocated in the constructor, so callers set their components in
   * place instead of assigning new objects.
   */
  public final Color2 leftVector;
  public final Color2 rightVector;

  public CommandUpdateListeners() {
    super();
    leftVector = new Color2();
    rightVector = new Color2();
  }

  @Override
  public final void rollback(final ArSceneController arSceneController) {}

  @Override
  public final void perform(final ArSceneController arSceneController) {
    Color2 leftVector = this.leftVector;
    Color2 rightVector = this.rightVector;
    Color2 valueA =
        Background3DObj.Background3DNotifier.VALUE_A;

    Background3DObj.Background3DNotifier.InstanceHolder
        .getInstance().first.set(leftVector);
    Background3DObj.Background3DNotifier.InstanceHolder
        .getInstance().second.set(rightVector);

    InnerArray<? extends Observable2.Listener<?>> listeners =
        Background3DObj.Background3DNotifier.InstanceHolder
            .getInstance().listeners;

    // Only indices below size are visited, and every listener gets the same notifier instance.
    for (int i = 0; listeners.size > i; i++) {
      Observable2.Listener listener = (Observable2.Listener) listeners.elements[i];

      listener.onUpdate(
          Background3DObj.Background3DNotifier.InstanceHolder
              .getInstance());
    }
  }
}
