package texture;

import app.math.vector.Vector22;

/**
 * A rectangle of a texture, kept as its texture coordinates: uv0 (also start) the first corner,
 * uv1 (also end) the opposite one; regionWidth and regionHeight are its size in pixels.
 */
public final class TextureRegion2 {
    public final Texture2 texture;
    /** The same texture, for callers that read it as the holder of the GL texture. */
    public final Texture2 holder;
    public final Vector22 uv0 = new Vector22(0f, 0f);
    public final Vector22 uv1 = new Vector22(1f, 1f);
    public final Vector22 start = uv0;
    public final Vector22 end = uv1;
    /** uv0 and uv1 under the names the scenes read. */
    public final Vector22 uv = uv0;
    public final Vector22 uv2 = uv1;
    public int regionWidth;
    public int regionHeight;

    /** The whole texture. */
    public TextureRegion2(Texture2 texture) {
        this(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }

    /** The region of the given pixel position and size. */
    public TextureRegion2(Texture2 texture, int x, int y, int width, int height) {
        this.texture = texture;
        this.holder = texture;
        this.regionWidth = Math.abs(width);
        this.regionHeight = Math.abs(height);
        float invW = 1f / texture.getWidth();
        float invH = 1f / texture.getHeight();
        uv0.set(x * invW, y * invH);
        uv1.set((x + width) * invW, (y + height) * invH);
    }

    /**
     * Repeats the texture tilesX by tilesY times over the region, starting at the given texture
     * coordinate offset.
     */
    public void setTiling(float tilesX, float tilesY, float offsetX, float offsetY) {
        uv0.set(offsetX, offsetY);
        uv1.set(offsetX + tilesX, offsetY + tilesY);
    }
}
