/*
 * Handles two scene settings chosen by kind. Kind 0 writes a colour and a point size into the
 * shared static background point cloud shader configuration, so every reader of that config sees
 * the change. Any other kind swaps the active scene: the current scene is reset, a new one is
 * built by the factory at index, and it is installed with the given request. rollback does
 * nothing, so neither change is undone.
 */
package app.commands;

import app.command2.Command;
import graphics.Color2;
import app.touch.TouchEvent;
import app.scene7.SceneManager;
import app.pointcloud.BackgroundPointCloud;
import app.scene.ArSceneController;
import app.tracking.Lambda;

/**
 * Kind 0 reads payload as a Color2 and index as a point size. Kind 1 reads payload as a
 * Lambda and index as a listener position.
 */
public final class CommandConfigureMode extends Command {
  public final int kind;
  public Object payload;
  public int index;

  public CommandConfigureMode(final int kind) {
    super();
    this.kind = kind;
    // Kind 1 is named CmdSwitchMode; every other value, including 0, takes the point-cloud name.
    switch (kind) {
      case 1:
        name = "CmdSwitchMode";
        break;
      default:
        name = "CmdConfigurePointCloud";
        break;
    }
  }

  @Override
  public final String toString() {
    // Only kind 1 shows its index, so index 2 appends " [2 ]" to the base text.
    switch (kind) {
      case 1:
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(" [");
        builder.append(index);
        builder.append(" ]");
        return builder.toString();
      default:
        return super.toString();
    }
  }

  @Override
  public final void rollback(final ArSceneController arSceneController) {}

  @Override
  public final void perform(final ArSceneController arSceneController) {
    switch (kind) {
      case 0:
        {
          Color2 color = (Color2) payload;
          float red = color.r;
          float green = color.g;
          float blue = color.b;
          float alpha = color.a;
          BackgroundPointCloud.ShaderConfig defaultConfig =
              BackgroundPointCloud.SHADER_CONFIG;

          // The four channels were copied out as floats, so the shader config does not follow
          // later edits to the payload colour.
          defaultConfig.attributes.set(red, green, blue, alpha);
          defaultConfig.pointSize = index;
          break;
        }
      default:
        {
          int index = this.index;
          Lambda request = (Lambda) payload;
          // The reset runs before the factory lookup, so the old scene is already reset by the
          // time get or create throws.
          if (SceneManager.Holder.getInstance().currentScene != null) {
            SceneManager.Holder.getInstance().currentScene.reset();
          }
          // index must be a valid position in SceneManager.factories, or get fails before enter
          // runs.
          TouchEvent sceneMode =
              SceneManager.factories.get(index).create(arSceneController);

          SceneManager.Holder.getInstance().setScene(sceneMode, request);
          break;
        }
    }
  }
}
