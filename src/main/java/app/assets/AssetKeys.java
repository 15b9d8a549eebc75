package app.assets;

import app.asset2.AssetSpec;
import screen.ScreenAssets;

/** Keys of the engine's own shared assets. */
public final class AssetKeys {
    private AssetKeys() {
    }

    /** The plate drawn under the scene's overall dimensions (SceneBoundsDisplay). */
    public static final AssetSpec DIMENSION_TEXTURE = ScreenAssets.texture("dimension.png");
}
