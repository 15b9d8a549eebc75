/*
 * Presents a libGDX Pixmap as raw pixel data. Format, buffer, size and disposal all pass through
 * to the pixmap, with the format mapped to the app's pixel formats. toTexture uploads the pixels
 * into a new texture wrapped in a TextureHolder with no asset key.
 */
package app.gdx.texture;

import app.asset2.AssetKey;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import texture.Texture2;
import texture.TextureData;

import java.nio.ByteBuffer;

public final class PixmapTextureData
implements TextureData.Pixels {
    public final Pixmap pixmap;

    public PixmapTextureData(Pixmap pixmap) {
        // Takes the pixmap as given; dispose on this object frees it.
        this.pixmap = pixmap;
    }

    public PixmapTextureData(int width, int height, Pixmap.Format format) {
        this.pixmap = new Pixmap(width, height, format);
    }

    @Override
    public final TextureData.Pixels.Format getFormat() {
        // Each listed format maps by name; any other, RGBA8888 included, becomes RGBA8888.
        switch (this.pixmap.getFormat()) {
            case Intensity:
                return TextureData.Pixels.Format.Intensity;
            case LuminanceAlpha:
                return TextureData.Pixels.Format.LuminanceAlpha;
            case Alpha:
                return TextureData.Pixels.Format.Alpha;
            case RGB565:
                return TextureData.Pixels.Format.RGB565;
            case RGB888:
                return TextureData.Pixels.Format.RGB888;
            case RGBA4444:
                return TextureData.Pixels.Format.RGBA4444;
            default:
                return TextureData.Pixels.Format.RGBA8888;
        }
    }

    @Override
    public final ByteBuffer getPixels() {
        return this.pixmap.getPixels();
    }

    @Override
    public final AssetKey getFileHandle() {
        // Always null: these pixels are in memory rather than loaded under an asset key.
        return null;
    }

    @Override
    public final int getHeight() {
        return this.pixmap.getHeight();
    }

    @Override
    public final int getWidth() {
        return this.pixmap.getWidth();
    }

    @Override
    public final void dispose() {
        this.pixmap.dispose();
    }

    /**
     * Each call creates a new texture, which the caller must dispose through the returned holder.
     */
    @Override
    public final Texture2 toTexture() {
        // The holder keeps the texture in its descriptor; no file backs it.
        return new TextureHolder(null, new Texture(this.pixmap));
    }
}
