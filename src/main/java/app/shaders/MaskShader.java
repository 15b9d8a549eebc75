/*
 * Writes a mask without touching color: fragments whose texture red channel is above 0.5 are
 * discarded, and the rest pass depth testing. The vertex shader passes positions through
 * untransformed, so meshes must already be in clip space. The texture field must be set before
 * begin; while it is null, begin, render and end do nothing.
 */
package app.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/** Draws a mask from a texture, with color writes disabled. Texels whose red channel exceeds 0.5 are discarded. */
public final class MaskShader implements Shader {
	/** Shader program drawing the mask. */
	public ShaderProgram shader;

	/** GL texture defining the mask. */
	public Texture texture;

	/**
	 * Throws a GdxRuntimeException carrying the compile log when the program fails to compile.
	 */
	public MaskShader() {
		shader = new ShaderProgram(
				"#ifdef GL_ES                                                                       \n"
						+ "precision highp float;                                                             \n"
						+ "#endif                                                                             \n"
						+ "attribute vec4 a_position;                                                         \n"
						+ "attribute vec2 a_texCoord0;                                                        \n"
						+ "varying vec2 v_texCoords;                                                          \n"
						+ "void main() {                                                                      \n"
						+ "    v_texCoords = a_texCoord0;                                                     \n"
						+ "    gl_Position = a_position;                                        \n"
						+ "}                                                                                  \n",
				"#ifdef GL_ES                                                                       \n"
						+ "precision highp float;                                                             \n"
						+ "#endif                                                                             \n"
						+ "varying vec2 v_texCoords;                                                          \n"
						+ "uniform sampler2D u_texture;                                                       \n"
						+ "void main() {                                                                      \n"
						+ "        vec3 color = texture2D(u_texture, v_texCoords).rgb;                        \n"
						+ "        if (color.x > 0.5)                                                         \n"
						+ "            discard;                                                               \n"
						+ "        else                                                                       \n"
						+ "            gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);                               \n"
						+ "}                                                                                  \n");
		if (!shader.isCompiled()) {
			throw new GdxRuntimeException(shader.getLog());
		}
	}

	@Override
	public void dispose() {
		if (shader != null) {
			shader.dispose();
		}
		// The reference is cleared after release, so a second dispose does nothing.
		shader = null;
	}

	@Override
	public void begin(Camera camera, RenderContext context) {
		if (texture != null) {
			shader.begin();

			// Color writes are off, so only depth and stencil as configured can change; end turns
			// them back on.
			Gdx.gl20.glColorMask(false, false, false, false);

			// Depth testing is enabled here, and end does not disable it.
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
		}
	}

	@Override
	public void render(Renderable renderable) {
		if (texture != null) {

			// Unit 0 matches the sampler uniform set on the next line.
			texture.bind(0);
			shader.setUniformi("u_texture", 0);

			// The whole mesh is drawn as a triangle fan, ignoring the mesh part's offset, size and
			// primitive type.
			renderable.meshPart.mesh.render(shader, GL20.GL_TRIANGLE_FAN);
		}
	}

	@Override
	public boolean canRender(Renderable instance) {
		return true;
	}

	@Override
	public int compareTo(Shader other) {
		return 0;
	}

	@Override
	public void init() {
	}

	@Override
	public void end() {
		// The same null check as in begin, so the texture must not change between begin and end or
		// the program and color mask will be left unbalanced.
		if (texture != null) {
			shader.end();
			Gdx.gl20.glColorMask(true, true, true, true);
		}
	}

}
