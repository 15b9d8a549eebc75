/*
 * Draws a tiled texture whose alpha fades with world distance from a center point. The pass
 * alpha-blends, depth-tests with LEQUAL without writing depth, and disables the stencil test. end
 * restores these settings. begin must run before render, because render uses the context stored
 * there. Renderables are skipped unless their options are PelleRixParams and their material has a
 * diffuse texture.
 */
package app.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import material.TextureSource;

import pipeline.RenderPipeline;

import render.ShaderRenderer;

import scene2.PelleRix;

/** Shader rendering a tiled texture as a halo fading with the distance from a center. */
public final class HaloShader implements Shader {
	/** Program drawing the halo. */
	public final ShaderProgram haloProgram = new ShaderProgram(
			"#ifdef GL_ES                                                   \n"
					+ "precision highp float;                                         \n"
					+ "#endif                                                         \n"
					+ "attribute vec4 a_position;                                     \n"
					+ "attribute vec2 a_texCoord0;                                    \n"
					+ "uniform mat4 u_projTrans;                                      \n"
					+ "uniform mat4 u_worldTrans;                                      \n"
					+ "varying vec2 v_texCoords;                                      \n"
					+ "varying vec4 v_position;                                       \n"
					+ "void main() {                                                  \n"
					+ "    v_position = u_worldTrans * a_position;                                   \n"
					+ "    v_texCoords = a_texCoord0;                                 \n"
					+ "    gl_Position = u_projTrans * v_position;                    \n"
					+ "}",
			"#ifdef GL_ES                                                   \n"
					+ "precision highp float;                                         \n"
					+ "#endif                                                         \n"
					+ "varying vec2 v_texCoords;                                      \n"
					+ "varying vec4 v_position;                                       \n"
					+ "uniform sampler2D u_texture;                                   \n"
					+ "uniform vec2 tile;                                             \n"
					+ "uniform vec3 center;                                           \n"
					+ "uniform float haloSize;                                        \n"
					+ "uniform float isBelow;                                         \n"
					+ "void main() {                                                  \n"
					+ "    vec3 pos = vec3(v_position);                               \n"
					+ "    vec2 phase = vec2(v_texCoords.x,v_texCoords.y) * tile;     \n"
					+ "    float alpha;                                               \n"
					+ "    if ( isBelow == 1.0){                                      \n"
					+ "         alpha = 0.5 - (distance(pos,center)/(haloSize*2.0));  \n"
					+ "    }else{                                                     \n"
					+ "        alpha = 1.0 - (distance(pos,center)/haloSize);         \n"
					+ "    }                                                          \n"
					+ "    if (alpha <= 0.0001)                                       \n"
					+ "       discard;                                                \n"
					+ "    alpha = clamp(alpha,0.0,1.0);                              \n"
					+ "    gl_FragColor = vec4(texture2D(u_texture,phase).rgb,alpha); \n"
					+ "}");


	/** Rendering engine context. */
	public RenderContext renderContext;

	@Override
	public void begin(Camera camera, RenderContext context) {
		// Stored for render and end, which need the texture binder and state setters.
		this.renderContext = context;

		this.haloProgram.begin();

		// Standard alpha blending, so the faded alpha mixes the halo over what is already drawn.
		context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		context.setCullFace(GL20.GL_BACK);
		context.setDepthTest(GL20.GL_LEQUAL);

		// The stencil test is off for the whole pass; end re-enables it unconditionally.
		Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);

		// Without depth writes the translucent halo does not hide geometry drawn after it; end
		// turns writes back on.
		context.setDepthMask(false);

		// The projection is set once per pass; the per-object world transform is set in render.
		this.haloProgram.setUniformMatrix("u_projTrans", camera.combined);
	}

	@Override
	public void end() {
		this.haloProgram.end();
		Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
		renderContext.setBlending(false, 0, 0);
		renderContext.setDepthMask(true);

	}

	@Override
	public void render(Renderable res) {
		final RenderPipeline.Options options = ((ShaderRenderer.RenderUserData) res.userData).options;
		// Only renderables whose options are PelleRixParams are drawn; others are skipped.
		if (!(options instanceof PelleRix.PelleRixParams))
			return;
		final PelleRix.PelleRixParams gridParams = (PelleRix.PelleRixParams) options;
		// Without a diffuse attribute nothing is drawn for this renderable.
		final TextureAttribute texture = (TextureSource) res.material.get(TextureAttribute.Diffuse);
		if (texture == null)
			return;
		// The binder chooses the texture unit, which the sampler uniform is then pointed at.
		final int unit = renderContext.textureBinder.bind(texture.textureDescription);
		haloProgram.setUniformi("u_texture", unit);

		// When size is null the tile uniform is not set here, so the value set by an earlier
		// render call on this program stays in effect.
		if (gridParams.size != null)
			haloProgram.setUniformf("tile", gridParams.size.x, gridParams.size.y);
		// At distance d from the center, aligned halos get alpha 0.5 - d/(2·haloSize) and others
		// get 1 - d/haloSize. Example: haloSize 2 and d 1 give 0.25 and 0.5. Both reach zero at d
		// = haloSize, where fragments are discarded.
		haloProgram.setUniformf("isBelow", gridParams.alignedToFloor ? 1.0f : 0.0f);
		haloProgram.setUniformf("haloSize", gridParams.fadeDistance);

		// Compared against the world-space position, because the vertex shader applies
		// u_worldTrans before the varying is written.
		haloProgram.setUniformf("center", gridParams.origin.x, gridParams.origin.y, gridParams.origin.z);

		this.haloProgram.setUniformi("u_texture", unit);
		this.haloProgram.setUniformMatrix("u_worldTrans", res.worldTransform);

		// Draws using the mesh part's own range and primitive type.
		res.meshPart.render(this.haloProgram);

	}

	@Override
	public void dispose() {
		this.haloProgram.dispose();

	}

	@Override
	public void init() {
	}

	/**
	 * Accepts everything; filtering happens inside render.
	 */
	@Override
	public boolean canRender(Renderable instance) {
		return true;
	}

	@Override
	public int compareTo(Shader other) {
		return 0;
	}

}
