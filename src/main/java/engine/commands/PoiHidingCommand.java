package engine.commands;

import app.command2.Command;
import app.scene.ArSceneController;
import app.settings.FeatureFlags;

/**
 * Turns on or off the hiding of the points of interest that the models stand in front of (the
 * configurator's POI hiding setting). Undo sets the opposite.
 */
public final class PoiHidingCommand extends Command {
    public boolean value;

    @Override
    public void perform(final ArSceneController arSceneController) {
        FeatureFlags.poiOcclusion = value;
    }

    @Override
    public void rollback(final ArSceneController arSceneController) {
        FeatureFlags.poiOcclusion = !value;
    }
}
