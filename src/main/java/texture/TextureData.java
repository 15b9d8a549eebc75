package texture;

import app.asset2.AssetKey;
import java.nio.ByteBuffer;

/**
 * Pixel data from which a texture is made.
 */
public interface TextureData {

    /** Pixels held in memory, in one of the formats below. */
    interface Pixels {
        enum Format {
            Alpha,
            Intensity,
            LuminanceAlpha,
            RGB565,
            RGBA4444,
            RGB888,
            RGBA8888
        }

        Format getFormat();

        ByteBuffer getPixels();

        /** The key of the file behind the pixels, or null. */
        AssetKey getFileHandle();

        int getWidth();

        int getHeight();

        void dispose();

        Texture2 toTexture();
    }
}
