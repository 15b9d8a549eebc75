package texture;

import app.math.vector.Vector22;
import asset.AssetHandle;
import z5.Resolution;

/**
 * A texture of the engine: its size, mipmap levels, offset, filtering and wrapping.
 */
public interface Texture2 extends AssetHandle {

    int getWidth();

    int getHeight();

    int getMipmapLevels();

    Vector22 getOffset();

    void setFilter(MinMagFilter minFilter, MinMagFilter magFilter);

    void setWrap(WrapMode wrapS, WrapMode wrapT);

    /** Dots per inch the image was made at (its print scale); 0 when the model gives none. */
    int getDpi();

    /** Pixel size of the image the DPI applies to. */
    Resolution getSize();

    /** Texture minifying and magnifying filters (OpenGL's). */
    enum MinMagFilter {
        NEAREST,
        LINEAR,
        NEAREST_MIPMAP_NEAREST,
        LINEAR_MIPMAP_NEAREST,
        NEAREST_MIPMAP_LINEAR,
        LINEAR_MIPMAP_LINEAR;

        /** True for the filters that read mipmaps. */
        public boolean needMipMap() {
            return this != NEAREST && this != LINEAR;
        }
    }

    /** Texture coordinate wrapping (OpenGL's). */
    enum WrapMode {
        REPEAT,
        MIRRORED_REPEAT,
        CLAMP_TO_EDGE
    }

    /** Anything that can be sized, filtered and wrapped like a texture (a cube map). */
    interface Filterable {
        int getWidth();

        int getHeight();

        int getMipmapLevels();

        Vector22 getOffset();

        void setFilter(MinMagFilter minFilter, MinMagFilter magFilter);

        void setWrap(WrapMode wrapS, WrapMode wrapT);

        void dispose();
    }

    /** A texture loaded and owned by the asset manager. */
    interface Managed extends Texture2 {
    }

    /** A texture built from several texture faces (an environment map), loaded as an asset. */
    interface TextureData extends Filterable, AssetHandle {
    }
}
