package screen;

import app.ar.screen.ArScreenRenderer;
import app.asset2.AssetSpec;

/** The images of the 3D screen's own overlay (buttons, points of interest), by file name. */
public final class ScreenAssets {
    /**
     * Room an overlay button keeps from the screen's right and top edges: a 64 px image with its
     * 3 px border on each side.
     */
    public static final int margin = 70;

    private ScreenAssets() {
    }

    /** The texture of an overlay image; kept loaded, as the screen shows it again and again. */
    public static AssetSpec texture(String fileName) {
        // In the icon folder of the screen's density (set when the screen is built).
        return AssetSpec.textureAsset(ArScreenRenderer.iconPath + fileName, true);
    }
}
