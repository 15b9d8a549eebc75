/*
 * Writes one float, value, into a setting chosen by kind. Kind 0 sets the static trackball ground
 * height limit, kind 1 sets the three channels of the engine manager's default colour, and kind 2
 * or more sets the engine manager's maxZoom. rollback does nothing.
 */
package app.commands;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;
import app.command2.Command;
import app.engine.EngineManager;
import app.scene.ArSceneController;

public final class CommandSetNumeric extends Command {
  public final int kind;
  public float value;

  public CommandSetNumeric(final int kind) {
    super();
    this.kind = kind;
    // Kind 0 keeps the base constructor's name.
    switch (kind) {
      case 1:
        name = "CmdSetLuminosity";
        return;
      case 2:
        name = "CmdSetSaturation";
        return;
      default:
        return;
    }
  }

  @Override
  public final String toString() {
    // Only kind 1 shows the value; for example, 0.5 appends " [0.5 ]".
    switch (kind) {
      case 1:
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(" [");
        builder.append(value);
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
        float groundHeightLimit = value;
        TrackballManipulator.groundHeightLimit =
            groundHeightLimit;
        break;
      case 1:
        {
          float luminosity = value;
          EngineManager engineManager =
              EngineManager.getInstance();

          // One value fills all three channels, so 0.8 gives (0.8, 0.8, 0.8).
          engineManager.defaultColor.setValues(
              luminosity,
              luminosity,
              luminosity);
          break;
        }
      default:
        {
          // Kind 2 and any value not handled above store the float in maxZoom as it is.
          float saturation = value;
          EngineManager engineManager = EngineManager.getInstance();

          engineManager.maxZoom = saturation;
          break;
        }
    }
  }
}
