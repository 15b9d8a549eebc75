/*
 * Wraps a libGDX 2D texture in a descriptor behind the app's texture interface. It adds an asset
 * key, an offset, a mipmap count, a dpi and an optional declared size. The constructor binds the
 * texture and, except on WebGL, sets its anisotropy to the maximum from getMaxAnisotropy, which is
 * read from the GL once and cached. Static converters map the app's filter and wrap enums to
 * libGDX values, and CubemapTexture uses them too. Filter and wrap changes are stored on the
 * descriptor and applied to the texture.
 */
package app.gdx.texture;

import app.asset2.AssetKey;
import app.math.vector.Vector22;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import z5.Resolution;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import texture.Texture2;

import java.nio.FloatBuffer;

public final class TextureHolder
implements Texture2,
Disposable {
    /**
     * Separate from CubemapTexture's buffer, so each class queries the GL once on its own.
     */
    public static FloatBuffer anisotropyBuffer;
    public final TextureDescriptor<Texture> descriptor;
    /**
     * Never set in this class, so it reports 0 until a caller assigns it.
     */
    public int mipmapLevels;
    /**
     * Returned by reference from getOffset, so a caller's edits change this texture's offset.
     */
    public final Vector22 offset;
    /**
     * Null for textures made from in-memory pixmaps.
     */
    public final AssetKey key;
    /** Print scale of the image, from its model's texture; 0 when unknown. */
    public int dpi;
    /** Pixel size the model declares for the image; null to use the texture's own size. */
    public Resolution resolution;

    public TextureHolder(AssetKey assetKey, Texture texture) {
        this.offset = new Vector22(0.0f, 0.0f);
        this.key = assetKey;
        this.descriptor = new TextureDescriptor<>(texture);
        // Binding first is needed because glTexParameterf below acts on the currently bound 2D
        // texture.
        this.descriptor.texture.bind();
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            Gdx.gl20.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAX_ANISOTROPY_EXT, TextureHolder.getMaxAnisotropy());
        }
    }

    public static Texture.TextureFilter toGdxFilter(Texture2.MinMagFilter minMagFilter) {
        // Each app filter maps by name; any other value gives Nearest, and a null argument throws
        // NullPointerException from the switch.
        switch (minMagFilter) {
            case NEAREST:
                return Texture.TextureFilter.Nearest;
            case NEAREST_MIPMAP_NEAREST:
                return Texture.TextureFilter.MipMapNearestNearest;
            case NEAREST_MIPMAP_LINEAR:
                return Texture.TextureFilter.MipMapNearestLinear;
            case LINEAR:
                return Texture.TextureFilter.Linear;
            case LINEAR_MIPMAP_NEAREST:
                return Texture.TextureFilter.MipMapLinearNearest;
            case LINEAR_MIPMAP_LINEAR:
                return Texture.TextureFilter.MipMapLinearLinear;
            default:
                return Texture.TextureFilter.Nearest;
        }
    }

    public static Texture.TextureWrap toGdxWrap(Texture2.WrapMode wrapMode) {
        // Each app wrap mode maps by name; any other value gives Repeat, and null throws
        // NullPointerException.
        switch (wrapMode) {
            case REPEAT:
                return Texture.TextureWrap.Repeat;
            case MIRRORED_REPEAT:
                return Texture.TextureWrap.MirroredRepeat;
            case CLAMP_TO_EDGE:
                return Texture.TextureWrap.ClampToEdge;
            default:
                return Texture.TextureWrap.Repeat;
        }
    }

    public static float getMaxAnisotropy() {
        // The first call allocates the buffer and, except on WebGL, fills it from the GL; later
        // calls only return the cached first value.
        if (anisotropyBuffer == null) {
            anisotropyBuffer = BufferUtils.newFloatBuffer(64);
            if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                Gdx.gl20.glGetFloatv(GL20.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, anisotropyBuffer);
            }
        }
        return anisotropyBuffer.get(0);
    }

    @Override
    public final void dispose() {
        this.descriptor.texture.dispose();
    }

    @Override
    public final AssetKey getKey() {
        return this.key;
    }

    @Override
    public final int getDpi() {
        return this.dpi;
    }

    @Override
    public final Resolution getSize() {
        // A declared resolution wins; otherwise a new one is built from the texture's current
        // size, e.g. a 512×256 texture gives 512×256.
        return this.resolution != null ? this.resolution : new Resolution(getWidth(), getHeight());
    }

    @Override
    public final int getHeight() {
        return this.descriptor.texture.getHeight();
    }

    @Override
    public final int getMipmapLevels() {
        return this.mipmapLevels;
    }

    @Override
    public final Vector22 getOffset() {
        return this.offset;
    }

    @Override
    public final int getWidth() {
        return this.descriptor.texture.getWidth();
    }

    @Override
    public final void setFilter(Texture2.MinMagFilter minFilter, Texture2.MinMagFilter magFilter) {
        this.descriptor.minFilter = TextureHolder.toGdxFilter(minFilter);
        this.descriptor.magFilter = TextureHolder.toGdxFilter(magFilter);
        TextureDescriptor<Texture> descriptor = this.descriptor;
        descriptor.texture.setFilter(descriptor.minFilter, descriptor.magFilter);
    }

    @Override
    public final void setWrap(Texture2.WrapMode uWrap, Texture2.WrapMode vWrap) {
        Texture texture = this.descriptor.texture;
        Texture.TextureWrap textureWrap = TextureHolder.toGdxWrap(uWrap);
        texture.setWrap(textureWrap, TextureHolder.toGdxWrap(vWrap));
        // The descriptor fields are kept in step with the texture for code that renders through
        // the descriptor.
        this.descriptor.uWrap = TextureHolder.toGdxWrap(uWrap);
        this.descriptor.vWrap = TextureHolder.toGdxWrap(vWrap);
        TextureDescriptor<Texture> descriptor = this.descriptor;
        descriptor.texture.setWrap(descriptor.uWrap, descriptor.vWrap);
    }
}
