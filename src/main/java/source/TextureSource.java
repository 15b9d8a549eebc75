package source;

import java.io.ByteArrayInputStream;
import java.util.EnumMap;

import texture.Texture2;
import texture.TextureSet;

/**
 * Parameters of a texture: where its image comes from, and whether its file is internal.
 */
public class TextureSource extends DataSource<Texture2> {
    public ImageSource image;
    public boolean internal;
    /** The default reflection map, bundled with the app. */
    public boolean isReflection;

    public TextureSource() {
    }

    /** Where a texture's image is read from. */
    public static abstract class ImageSource {
    }

    /**
     * An image inside a model's binary data: length bytes from offset in stream.
     */
    public static class EmbeddedImage extends ImageSource {
        public ByteArrayInputStream stream;
        public int offset;
        public int length;
        /** File extension, e.g. "png" or "jpg". */
        public String extension;
        /** Encoding named by the model, e.g. "png" or "jpg". */
        public String format;
    }

    /**
     * The face images of a cube map, relative to basePath.
     */
    public static class TextureSourceEntry extends DataSource<Texture2.TextureData> {
        public final EnumMap<TextureSet.TextureFace, String> uris = new EnumMap<>(TextureSet.TextureFace.class);
    }
}
