/*
 * Environment key whose createAsset ignores the entity and returns the static square model key
 * without loading or changing anything.
 */
package app.scene.finder;

import app.asset2.AssetKey;
import app.asset2.TypedAsset;
import app.render3d.EnvironmentProgram;
import ecs.Entity;

public final class SquareScene extends EnvironmentProgram.EnvironmentKey {
    public static final TypedAsset SQUARE_MODEL =
            TypedAsset.modelAsset("3d/finder/square.g3dj", null, true);

    @Override public final AssetKey createAsset(Entity entity) {
        return SQUARE_MODEL;
    }
}
