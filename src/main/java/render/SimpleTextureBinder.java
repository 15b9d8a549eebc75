package render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.g3d.utils.TextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.IntBuffer;

/**
 * A {@link TextureBinder} that binds each texture to the next texture unit in a round-robin scheme and applies the
 * descriptor's wrapping and filtering every time.
 */
public final class SimpleTextureBinder implements TextureBinder {
	/**
	 * Read once when the class loads, so a GL context must be current on first use.
	 */
	public static final int maxTextureUnits;
	static {
		IntBuffer buffer = BufferUtils.newIntBuffer(16);
		Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_IMAGE_UNITS, buffer);
		maxTextureUnits = buffer.get(0);
	}
	public final TextureDescriptor descriptor = new TextureDescriptor<GLTexture>();
	public int nextUnit = 0;

	public final int bindNext (final TextureDescriptor descriptor) {
		final GLTexture tex = descriptor.texture;
		final int unit = nextUnit;
		// Units are reused in a cycle. With 16 units, the 17th bind lands on unit 0 again and
		// replaces whatever was bound there.
		nextUnit = (nextUnit + 1) % maxTextureUnits;

		tex.bind(unit);
		// The unsafe setters act on the texture bound last, so they must follow bind.
		tex.unsafeSetWrap(descriptor.uWrap, descriptor.vWrap);
		tex.unsafeSetFilter(descriptor.minFilter, descriptor.magFilter);
		return unit;
	}

	@Override
	public final int bind (final TextureDescriptor descriptor) {
		return bindNext(descriptor);
	}

	@Override
	public final int bind (final GLTexture texture) {
		// Reuses the one descriptor field instead of allocating one per bind.
		descriptor.set(texture, null, null, null, null);
		return bindNext(descriptor);
	}

	/** Does nothing */
	@Override
	public final void begin () {
	}

	/** Makes texture unit 0 the active one again. */
	@Override
	public final void end () {
		Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
	}

	/** @return always 0, binds are not counted */
	@Override
	public final int getBindCount () {
		return 0;
	}

	/** Does nothing */
	@Override
	public final void resetCounts () {
	}

	/** @return always 0, reuses are not counted */
	@Override
	public final int getReuseCount () {
		return 0;
	}
}
