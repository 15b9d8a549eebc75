package texture;

import java.util.EnumMap;

import app.asset2.AssetKey;

/**
 * The six face images of a cube map, by face, with the level's offset and coefficient.
 */
public final class TextureSet {

    /** Faces in the order the environment files list them: Xneg, Xpos, Yneg, Ypos, Zneg, Zpos. */
    public enum TextureFace {
        X_NEGATIF,
        X_POSITIF,
        Y_NEGATIF,
        Y_POSITIF,
        Z_NEGATIF,
        Z_POSITIF
    }

    /** The asset the set was read from. */
    public final AssetKey key;
    public final EnumMap<TextureFace, String> uris = new EnumMap<>(TextureFace.class);
    public float offset = 0.0f;
    public float coeff = 1.0f;

    public TextureSet(AssetKey key) {
        this.key = key;
    }

    /** The uri of the face's image, or null when the face has none. */
    public final String get(TextureFace face) {
        return this.uris.get(face);
    }
}
