package app.compat;

import app.command2.ModelLoader;
import app.commands.TypedCommand;

import com.google.common.annotations.GwtIncompatible;

public final class TaskFactory {

  /**
   * Builds a typed command for the given {@code uri} with the given error callback. The command
   * queues itself on construction and is only configured here, under the lock of {@link
   * ModelLoader}, under which the render loop takes commands from the queue.
   */
  @GwtIncompatible
  public static void createTask(ModelLoader.ErrorCallback errorCallback,
      String uri) {
    synchronized (ModelLoader.class) {
      TypedCommand _command = new TypedCommand(2);
      _command.payload = uri;
      // No completion callback is set, so only failures reach the caller, through errorCallback.
      _command.onDone = null;
      _command.onError = errorCallback;
    }
  }
}
