/*
 * Applies a trackball sensibility in two places, in this order: it records the value in
 * ManipulatorSettings, then passes it to the trackball manipulator's static setter. rollback
 * leaves both unchanged.
 */
package app.commands;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;
import app.command2.Command;
import app.scene.ArSceneController;
import app.scene.ManipulatorSettings;

public final class CommandSetSensibility extends Command {
  public TrackballManipulator.Sensibility sensibility;

  @Override
  public final void rollback(final ArSceneController arSceneController) {}

  @Override
  public final void perform(final ArSceneController arSceneController) {
    TrackballManipulator.Sensibility sensibility = this.sensibility;
    ManipulatorSettings.sensibility = sensibility;
    TrackballManipulator.setConstantSensibility(sensibility);
  }
}
