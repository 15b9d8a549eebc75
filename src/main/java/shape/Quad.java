package shape;

import app.math.vector.Vector22;
import app.math.vector.Vector32;
import graphics.Color2;
import texture.TextureRegion2;

/** A flat four-cornered part; corners go around the quad, and their order sets its winding. */
public final class Quad implements ModelPart {
    public String id;
    public final Vector32[] corners = new Vector32[4];
    public final Vector32 normal = new Vector32(0.0f, 0.0f, 1.0f);
    public final Color2 color = new Color2(1.0f, 1.0f, 1.0f, 1.0f);
    /** When set, each corner takes its colour from vertexColors instead of color. */
    public boolean useVertexColors;
    public final Color2[] vertexColors = new Color2[4];
    public boolean depthTest = true;
    /** False for a quad whose four corners are drawn in the order listed. */
    public boolean indexed = true;

    /** A quad drawn with a texture region, one UV per corner. */
    public static final class Textured implements ModelPart {
        public String id;
        public final Vector32[] positions = new Vector32[4];
        public final Vector22[] uvs = new Vector22[4];
        /** Set by creators that fill uvs themselves. */
        public boolean hasTexCoords;
        /** Set when texture covers the whole image rather than a tiled region of it. */
        public boolean useFullTexture = true;
        public final Vector32 normal = new Vector32(0.0f, 0.0f, 1.0f);
        public TextureRegion2 texture;
        /** When set, the built model disposes the texture with itself. */
        public boolean manageTexture;
        public final Color2 color = new Color2(1.0f, 1.0f, 1.0f, 1.0f);
        /** When set, each corner takes its colour from colors instead of color. */
        public boolean hasColors;
        public final Color2[] colors = new Color2[4];
        public boolean depthTest = true;
        public boolean blending;
        public float blendingOpacity = 1.0f;
    }
}
