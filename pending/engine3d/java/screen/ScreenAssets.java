package screen;

import app.asset2.AssetSpec;

/** The images of the 3D screen's own overlay (buttons, points of interest), by file name. */
public final class ScreenAssets {
    private ScreenAssets() {
    }

    /** The texture of an overlay image; kept loaded, as the screen shows it again and again. */
    public static AssetSpec texture(String fileName) {
        return AssetSpec.textureAsset(fileName, true);
    }
}
