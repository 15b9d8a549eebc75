/*
 * Draws each renderable as a flat silhouette in the selection overlay color with alpha blending.
 * Only pixels whose stencil value matches the renderable's options are drawn. begin reads the
 * color and projection once per pass, render sets the world transform for each object, and end
 * turns blending off. Blended materials are skipped unless the fill flag is set, and the shadow
 * material is always skipped.
 */
package app.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.selection5.SelectionConfig;
import app.selection5.SelectionSystem;

import graphics.Color2;

import pipeline.RenderPipeline;

import render.ShaderRenderer;

/**
 * Custom implementation of Shader rendering a silhouette with a fixed overlay color, restricted by the stencil buffer.
 */
public final class OverlayShader implements Shader {

	/**
	 * Reused matrix for the normal transform.
	 */
	public static final Matrix3 tmpNormalMatrix = new Matrix3();

	/**
	 * Program drawing with the overlay color.
	 */
	public final ShaderProgram overlayProgram = new ShaderProgram(
			"#ifdef GL_ES                                                                       \n"
					+ "    precision highp float;                                                         \n"
					+ "#endif                                                                             \n"
					+ "attribute vec3 a_position;                                                         \n"
					+ "uniform mat4 u_projection;                                                         \n"
					+ "uniform mat4 u_world;                                                              \n"
					+ "void main() {                                                          \n"
					+ "    gl_Position = u_projection * u_world * vec4(a_position, 1.0);    \n"
					+ "}",
			"#ifdef GL_ES                                                                       \n"
					+ "    precision highp float;                                                         \n"
					+ "#endif                                                                             \n"
					+ "uniform vec4 u_overlayColor;                                         \n"
					+ "void main() {                                                          \n"
					+ "    gl_FragColor = u_overlayColor;                                   \n"
					+ "}                                                                      \n");

	/**
	 * Current render context.
	 */
	public RenderContext ctx;

	/**
	 * Constructor, asserts the program is compiled with no error.
	 */
	public OverlayShader() {
		// Fails fast with the compile log, so a broken program is never used.
		if (!overlayProgram.isCompiled()) {
			throw new GdxRuntimeException(overlayProgram.getLog());
		}
	}

	@Override
	public void begin(Camera camera, RenderContext context) {
		//Reusable references
		final Color2 color = SelectionSystem.OverlayEffect.overlayColor;

		// Stored for render and end, which set culling and blending through it.
		this.ctx = context;
		this.overlayProgram.begin();
		// Alpha blending, so the alpha of the overlay color sets how strongly the silhouette
		// covers the scene.
		ctx.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		//Uniforms
		this.overlayProgram.setUniformMatrix("u_projection", camera.combined);
		// Read once per pass; a color change takes effect at the next begin.
		this.overlayProgram.setUniformf("u_overlayColor", color.r, color.g, color.b, color.a);
		// A non-pedantic lookup: if the program declares no such uniform, the location is -1 and
		// the call has no effect instead of throwing.
		this.overlayProgram.setUniformf(this.overlayProgram.fetchUniformLocation("u_camPos", false),
				camera.position.x, camera.position.y, camera.position.z);
	}

	@Override
	public void init() {
	}

	@Override
	public boolean canRender(Renderable res) {
		return true;
	}

	@Override
	public void render(Renderable res) {
		//Reusable
		final boolean normalTrans = (boolean) SelectionConfig.blendFlag.value;
		final RenderPipeline.Options options = ((ShaderRenderer.RenderUserData) res.userData).options;

		// Blended materials are skipped unless filling is enabled.
		if (!((boolean) SelectionConfig.fillFlag.value) && res.material.has(BlendingAttribute.Type)) {
			return;
		}

		// Shadow materials are not drawn.
		if (res.material.id.equals("Material__Shadow")) {
			return;
		}

		// Mirrored transforms need their front faces culled.
		final boolean backward = !normalTrans && (res.worldTransform.det3x3() < 0);
		if (backward) ctx.setCullFace(GL20.GL_FRONT);

		// Draws only where the stencil value matches.
		Gdx.gl.glStencilFunc(GL20.GL_EQUAL, options.stencilRef, options.stencilMask);

		// Applies the uniforms on shader
		this.overlayProgram.setUniformMatrix("u_world", res.worldTransform.cpy());
		// The normal matrix is the inverse transpose of the world transform, reusing the static
		// scratch matrix; it is only computed when the flag is set.
		if (normalTrans)
			this.overlayProgram.setUniformMatrix(this.overlayProgram.fetchUniformLocation("u_normalTrans", false),
					tmpNormalMatrix.set(res.worldTransform).inv().transpose());

		// Rendering of the mesh
		res.meshPart.mesh.render(this.overlayProgram, res.meshPart.primitiveType, res.meshPart.offset, res.meshPart.size);

		// Culling is reset after every object, so a front-face flip never carries over to the next
		// renderable.
		ctx.setCullFace(GL20.GL_BACK);
	}

	@Override
	public void end() {
		this.overlayProgram.end();
		// Blending is turned off after the pass; culling has already been restored in render.
		ctx.setBlending(false, 0, 0);
	}

	@Override
	public int compareTo(Shader other) {
		return 0;
	}

	@Override
	public void dispose() {
		this.overlayProgram.dispose();
	}

}
