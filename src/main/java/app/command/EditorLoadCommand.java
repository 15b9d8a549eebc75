/*
 * A command that loads a texture path and a content label into one of two scene modules' engines,
 * chosen by kind: 0 targets ZeroModule and any other value targets OneModule. path and label must
 * be set before perform runs, and rollback does nothing.
 */
package app.command;

import app.command2.Command;
import app.module.OneModule;
import app.module.ZeroModule;
import app.scene.ArSceneController;
import app.scene7.SceneManager;

public final class EditorLoadCommand extends Command {
  public final int kind;
  public String label;
  public String path;

  public EditorLoadCommand(int kind) {
    super();
    this.kind = kind;
    // The name follows kind: 1 gives the command-line name, and every other value, including 0,
    // gives the plain one.
    switch (kind)
    {
      case 1: this.name = "CmdLineEditorLoad";
        break;
      default:
        this.name = "CmdEditorLoad";
        break;
    }
  }

  @Override
  public final void perform(ArSceneController scene) {
    switch (this.kind) {
      case 0:
        ZeroModule sceneZero = (ZeroModule) (SceneManager.findScene(ZeroModule.VALUE));
        sceneZero.engine.loadTexture(this.path);
        sceneZero.engine.loadContent(this.label);
        break;
      default:
        // For non-zero kinds, a null path makes the command do nothing.
        if (this.path == null) {
          return;
        }
        OneModule sceneOne = (OneModule) SceneManager.findScene(OneModule.VALUE);
        sceneOne.engine.loadTexture(this.path);
        sceneOne.engine.loadContent(this.label);
    }
  }

  @Override
  public final void rollback(ArSceneController scene) {

  }
}
