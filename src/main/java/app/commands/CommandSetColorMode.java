/*
 * Writes the chosen quality value into the shared EngineManager instance; rollback does nothing,
 * so the previous quality is not restored.
 */
package app.commands;

import app.command2.Command;
import app.engine.EngineManager;
import app.scene.ArSceneController;

public final class CommandSetColorMode extends Command {
  public EngineManager.Quality mode;

  @Override
  public final void rollback(final ArSceneController arSceneController) {}

  @Override
  public final void perform(final ArSceneController arSceneController) {
    EngineManager.Quality quality = mode;
    EngineManager engineManager = EngineManager.getInstance();

    engineManager.quality = quality;
  }
}
