/*
 * Copies the command's front and back colours into the front and back slots of the given style.
 * colorScheme, frontColor and backColor must all be set before perform, and rollback leaves the
 * style unchanged.
 */
package app.commands;

import app.command2.Command;
import graphics.Color2;
import poi.PoiStyle;
import app.scene.ArSceneController;

public final class CommandConfigPoiColor extends Command {
  public PoiStyle colorScheme;
  public Color2 backColor;
  public Color2 frontColor;

  public CommandConfigPoiColor() {
    super();
    name = "CmdConfigPOIColor";
  }

  @Override
  public final void rollback(final ArSceneController arSceneController) {}

  @Override
  public final void perform(final ArSceneController arSceneController) {
    colorScheme.front.set(frontColor);
    colorScheme.back.set(backColor);
  }
}
