package app.scene2;

import app.asset2.AssetGroup;
import app.asset2.AssetKey;
import app.math.vector.Vector32;
import app.render5.BoxBuilder;
import app.util.Alphabet;
import app.render3d.EnvironmentProgram;
import ecs.Entity;

/**
 * Factory for creating box assets from dimensions and offset.
 * Configures BoxParams with spatial properties and wraps them in an AssetGroup.
 */
public final class BoxFactory extends EnvironmentProgram.EnvironmentKey {
                  public final Vector32 size;
                 public final Vector32 offset;

    public BoxFactory(float width, float height, float depth, String offsetLabel) {
        this.size = new Vector32(0.0f, 0.0f, 0.0f);
        this.offset = new Vector32(0.0f, 0.0f, 0.0f);
        // Width, height and depth go into the x, y and z of size.
        this.size.setValues(width,height,depth);
    }

    public AssetKey createAsset( Entity scene) {
        BoxBuilder.BoxSpec params = new BoxBuilder.BoxSpec();
        params.offset.cpy(this.offset);
        params.size.cpy(this.size);

        // Every box asset shares the name "Box", so only the params tell boxes apart.
        return new AssetGroup(Alphabet.of("Box"),params);
    }

}
