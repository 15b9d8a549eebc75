package physics;

import app.asset2.AssetSpec;

/** Textures of the 3D scene's own helpers, by asset path. */
public final class TextureKeys {
    private TextureKeys() {
    }

    /** The grid drawn on the floor plane; kept loaded, as the plane shows it again and again. */
    public static final AssetSpec FLOOR_GRID = AssetSpec.textureAsset("3d/textures/floor-grid.png", true);
}
