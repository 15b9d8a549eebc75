package texture;

import app.math.vector.Vector22;
import source.TextureSource;

/**
 * A texture that a material refers to: where its image comes from, how it is sampled and where
 * it sits in UV space.
 */
public final class GltfTexture {
    public String name;
    /** Path of the image file; embedded images carry a generated name here. */
    public String uri;
    /** Set for images read from the model's own binary data. */
    public TextureSource.ImageSource image;
    /** True when uri names a file bundled with the app rather than one on storage. */
    public boolean internal;
    public Texture2.MinMagFilter minFilter = Texture2.MinMagFilter.LINEAR_MIPMAP_LINEAR;
    public Texture2.MinMagFilter magFilter = Texture2.MinMagFilter.LINEAR;
    public Texture2.WrapMode wrapS = Texture2.WrapMode.REPEAT;
    public Texture2.WrapMode wrapT = Texture2.WrapMode.REPEAT;
    /** Index of the UV set the texture reads. */
    public int texCoord;
    /** UV placement: offset is the translation, scale the size of one repeat. */
    public Vector22 offset = new Vector22(0, 0);
    public Vector22 scale = new Vector22(1, 1);
    /** Pixel size of the image, null when unknown. */
    public Vector22 resolution;
    /** Printed density of the image; 0 when unknown. */
    public int dpi;
}
