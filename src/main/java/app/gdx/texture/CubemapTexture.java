/*
 * Wraps a libGDX Cubemap built from six face files as app texture data. It is keyed by an asset
 * key and stores a scale and bias alongside. The constructor sets linear filtering and edge
 * clamping and binds the cubemap. Except on WebGL, it then raises the anisotropy to the device
 * maximum, which is queried once into a static buffer. Width and height come from the cubemap,
 * while the mipmap count and offset are fixed values.
 */
package app.gdx.texture;

import app.asset2.AssetKey;
import app.math.vector.Vector22;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.utils.BufferUtils;
import texture.Texture2;

import java.nio.FloatBuffer;

public final class CubemapTexture
implements Texture2.TextureData {
    /**
     * Created on the first non-WebGL construction and reused afterwards; only its first float is
     * read.
     */
    public static FloatBuffer anisotropyBuffer;
    public float bias;
    public final TextureDescriptor<Cubemap> descriptor;
    public float scale;
    public final AssetKey key;

    public CubemapTexture(AssetKey assetKey, FileHandle negativeX, FileHandle positiveX, FileHandle negativeY, FileHandle positiveY, FileHandle negativeZ, FileHandle positiveZ, float scale, float bias) {
        this.key = assetKey;
        this.bias = bias;
        this.scale = scale;
        // libGDX's Cubemap takes the positive face before the negative one for each axis, so each
        // pair is passed swapped against this constructor's order; true asks for mipmaps.
        this.descriptor = new TextureDescriptor<>(new Cubemap(positiveX, negativeX, positiveY, negativeY, positiveZ, negativeZ, true));
        Texture2.MinMagFilter minMagFilter = Texture2.MinMagFilter.LINEAR;
        this.setFilter(minMagFilter, minMagFilter);
        Texture2.WrapMode wrapMode = Texture2.WrapMode.CLAMP_TO_EDGE;
        this.setWrap(wrapMode, wrapMode);
        // Binding is needed first because glTexParameterf below acts on whichever cube map is
        // currently bound.
        this.descriptor.texture.bind();
        Application.ApplicationType type = Gdx.app.getType();
        Application.ApplicationType webGl = Application.ApplicationType.WebGL;
        if (type != webGl) {
            GL20 gl20 = Gdx.gl20;
            if (anisotropyBuffer == null) {
                anisotropyBuffer = BufferUtils.newFloatBuffer(64);
                if (Gdx.app.getType() != webGl) {
                    Gdx.gl20.glGetFloatv(GL20.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, anisotropyBuffer);
                }
            }
            // Sets the bound cube map to the maximum anisotropy the GL reported.
            gl20.glTexParameterf(GL20.GL_TEXTURE_CUBE_MAP, GL20.GL_TEXTURE_MAX_ANISOTROPY_EXT, anisotropyBuffer.get(0));
        }
    }

    @Override
    public final AssetKey getKey() {
        return this.key;
    }

    @Override
    public final void dispose() {
        this.descriptor.texture.dispose();
    }

    @Override
    public final int getHeight() {
        return this.descriptor.texture.getHeight();
    }

    @Override
    public final int getMipmapLevels() {
        return 0;
    }

    @Override
    public final Vector22 getOffset() {
        // A new zero vector on each call, so changing the result has no effect on this texture.
        return new Vector22(0.0f, 0.0f);
    }

    @Override
    public final int getWidth() {
        return this.descriptor.texture.getWidth();
    }

    @Override
    public final void setFilter(Texture2.MinMagFilter minFilter, Texture2.MinMagFilter magFilter) {
        // The converted filters are kept on the descriptor as well as applied to the cubemap, so
        // both agree.
        this.descriptor.minFilter = TextureHolder.toGdxFilter(minFilter);
        this.descriptor.magFilter = TextureHolder.toGdxFilter(magFilter);
        TextureDescriptor<Cubemap> descriptor = this.descriptor;
        descriptor.texture.setFilter(descriptor.minFilter, descriptor.magFilter);
    }

    @Override
    public final void setWrap(Texture2.WrapMode uWrap, Texture2.WrapMode vWrap) {
        this.descriptor.texture.setWrap(TextureHolder.toGdxWrap(uWrap), TextureHolder.toGdxWrap(vWrap));
        // The descriptor keeps the converted wrap modes for code that renders with it.
        this.descriptor.uWrap = TextureHolder.toGdxWrap(uWrap);
        this.descriptor.vWrap = TextureHolder.toGdxWrap(vWrap);
        TextureDescriptor<Cubemap> descriptor = this.descriptor;
        descriptor.texture.setWrap(descriptor.uWrap, descriptor.vWrap);
    }
}
