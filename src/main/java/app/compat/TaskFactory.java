package app.compat;

import app.command2.ModelLoader;
import app.commands.TypedCommand;

import com.google.common.annotations.GwtIncompatible;

public final class TaskFactory {

  /**
   * Builds a typed command for the given {@code uri} with the given error callback. The command is
   * only configured here, not submitted.
   */
  @GwtIncompatible
  public static void createTask(ModelLoader.ErrorCallback errorCallback,
      String uri) {
    TypedCommand _command = new TypedCommand(2);
    _command.payload = uri;
    // No completion callback is set, so only failures reach the caller, through errorCallback.
    _command.onDone = null;
    _command.onError = errorCallback;
  }
}
