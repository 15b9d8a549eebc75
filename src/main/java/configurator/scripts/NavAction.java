package configurator.scripts;

import app.functional.Action;

import app.configurator2.AppController;
import app.configurator2.ConfiguratorSettings;
import app.accessories.UserInfoLoader;
import app.data.row.DataLayerRegistry;

/**
 * Reusable navigation actions. Each constant performs one fixed state change when run.
 */
public final class NavAction implements Action {

    /** Does nothing. */
    public static final NavAction NO_OP = new NavAction(0);

    /** Passes the Projects panel to the settings' hidden-panel setter. */
    public static final NavAction OPEN_PROJECTS = new NavAction(1);

    /** Resets the user info loader to its default value. */
    public static final NavAction RESET = new NavAction(2);

    /** Discriminator selecting which state change this instance performs on invocation. */
    public final int kind;

    /**
     * Any value other than 0 or 1, including 2, takes the default branch of run() and resets the
     * user info loader.
     */
    public NavAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                break;
            case 1:
                AppController.Companion.getSettings().setHiddenPanels(ConfiguratorSettings.ConfiguratorPanel.PROJECTS);
                break;
            // Covers RESET and every unrecognised kind, so a new constant needs its own case or it
            // will also reset.
            default:
                UserInfoLoader loader = DataLayerRegistry.Companion.getUserInfosData();
                loader.setUserInfo(null);
        }
    }
}
