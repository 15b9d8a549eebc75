/*
 * Draws a camera frame stored as three separate YUV planes and converts it to RGB on the GPU. The
 * caller sets frame, the renderer calls begin to hand over the camera, and render then uploads
 * each plane to its own luminance texture. It then binds the planes to units 0 to 2 and draws the
 * renderable's mesh with the conversion shader. The Y plane is full size and the U and V planes
 * are half size in each axis. The program is started and stopped inside render, so begin and end
 * do not touch it.
 */
package app.render3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.tracking.YuvImage;

/** Draws a YUV frame converted to RGB. */
public final class YuvShader
    implements Shader {
  /** OpenGL handling. */
  public final ShaderProgram program;
  /** Luminance textures of the Y, U and V planes. */
  public final Texture yTexture, uTexture, vTexture;
  /** Frame to draw; nothing is drawn while {@code null}. */
  public YuvImage frame;
  /** Reference to current {@link Camera}. */
  public Camera camera;
  /** Frame width. */
  public final int width;
  /** Frame height. */
  public final int height;

  /** Performs YUV frame rendering. */
  public
  YuvShader(int frameWidth, int frameHeight) {
    // The stored size sets every upload, so frames of any other size must not be handed to this
    // shader.
    width = frameWidth;
    height = frameHeight;
    // The fragment stage samples all three planes at the same coordinate and subtracts 0.5 from U
    // and V. A neutral chroma byte of 128 gives about 0.002, so r, g and b all come out close to y
    // and the pixel is gray.
    program = new ShaderProgram(
        "#ifdef GL_ES                                                                       \n    precision highp float;                                                         \n#endif                                                                             \nattribute vec3 a_position;                                                         \nattribute vec3 a_normal;                                                           \nattribute vec3 a_tangent;                                                          \nattribute vec2 a_texCoord0;                                                        \nattribute vec2 a_texCoord1;                                                        \nattribute vec2 a_texCoord2;                                                        \nattribute vec2 a_texCoord3;                                                        \nattribute vec2 a_texCoord4;                                                        \nattribute vec2 a_texCoord5;                                                        \nattribute vec2 a_texCoord6;                                                        \nattribute vec2 a_texCoord7;                                                        \nattribute vec2 a_texCoord8;                                                        \nattribute vec2 a_texCoord9;                                                        \nattribute vec4 a_color;                                                \nvarying vec2 v_texCoord;                                               \nuniform mat4 u_world;                                                  \nuniform mat4 u_projection;                                             \nvoid main() {                                                          \n    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n    v_texCoord = a_texCoord0;                                          \n    gl_Position = u_projection * worldPos;                             \n}",
        "#ifdef GL_ES                                               \nprecision highp float;                             \n#endif                                             \nvarying vec2 v_texCoord;                           \nuniform sampler2D y_texture;                       \nuniform sampler2D u_texture;                       \nuniform sampler2D v_texture;                       \nvoid main (void){                                  \n   float r, g, b, y, u, v;                         \n   y = texture2D(y_texture, v_texCoord).r;         \n   u = texture2D(u_texture, v_texCoord).r - 0.5;  \n   v = texture2D(v_texture, v_texCoord).r - 0.5;  \n   r = y + 1.13983*v;                              \n   g = y - 0.39465*u - 0.58060*v;                  \n   b = y + 2.03211*u;                              \n   gl_FragColor = vec4(r, g, b, 1.0);              \n}                                                  \n");

    // A compile failure throws with the GL log instead of returning an unusable shader.
    if (!program.isCompiled()) {
      throw new GdxRuntimeException(program.getLog());
    }
    yTexture =
        new Texture(frameWidth, frameHeight, Pixmap.Format.Intensity);
    // Integer halving rounds down, so a 641 by 481 frame gets a 320 by 240 chroma texture.
    uTexture =
        new Texture(
            frameWidth / 2,
            frameHeight / 2, Pixmap.Format.Intensity
        );
    vTexture =
        new Texture(
            frameWidth / 2,
            frameHeight / 2, Pixmap.Format.Intensity
        );
  }

  /** Clean up used resources. */
  @Override
  public void dispose() {
    program.dispose();
    yTexture.dispose();
    uTexture.dispose();
    vTexture.dispose();
  }

  /**
   * Uploads the frame planes and draws the renderable with them.
   */
  @Override
  public final void render(Renderable renderable) {
    // A null frame skips the upload and the draw entirely.
    if (frame != null) {
      // Unit 0 must match the value given to y_texture below, and the texture calls that follow
      // act on the texture bound here.
      yTexture.bind(0);
      // Reads one byte per pixel, width times height bytes in all, from frame.yPlane.
      Gdx.gl.glTexImage2D(
          GL20.GL_TEXTURE_2D, 0,
          GL20.GL_LUMINANCE, width, height, 0,
          GL20.GL_LUMINANCE,
          GL20.GL_UNSIGNED_BYTE, frame.yPlane
      );

      // Linear filtering without mipmaps and clamp-to-edge wrapping are required for
      // non-power-of-two textures in OpenGL ES 2.0. They are set again after each upload for every
      // plane.
      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR
      );
      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR
      );

      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE
      );
      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE
      );

      // Unit 1 must match the u_texture sampler set below.
      uTexture.bind(1);
      // Reads a quarter as many bytes as the Y plane, for example 320 by 240 bytes for a 640 by
      // 480 frame.
      Gdx.gl.glTexImage2D(
          GL20.GL_TEXTURE_2D, 0,
          GL20.GL_LUMINANCE, width / 2, height / 2, 0,
          GL20.GL_LUMINANCE,
          GL20.GL_UNSIGNED_BYTE, frame.uPlane
      );

      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR
      );
      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR
      );

      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE
      );
      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE
      );

      // Unit 2 must match the v_texture sampler set below.
      vTexture.bind(2);
      Gdx.gl.glTexImage2D(
          GL20.GL_TEXTURE_2D, 0,
          GL20.GL_LUMINANCE, width / 2, height / 2, 0,
          GL20.GL_LUMINANCE,
          GL20.GL_UNSIGNED_BYTE, frame.vPlane
      );

      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR
      );
      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR
      );

      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE
      );
      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE
      );

      // The program is started only once all three uploads are done and is ended after the draw,
      // so the GL state is left unchanged between calls.
      program.begin();
      // Sampler uniforms take texture unit numbers, not texture handles.
      program.setUniformi("y_texture", 0);
      program.setUniformi("u_texture", 1);
      program.setUniformi("v_texture", 2);
      program.setUniformMatrix(
          "u_world",
          renderable.worldTransform
      );
      // Uses the camera stored by begin, so begin has to be called before the first render.
      program.setUniformMatrix(
          "u_projection",
          camera.combined
      );
      // Linear filtering stretches the half-size chroma planes over the full mesh, because all
      // three planes share one texture coordinate.
      renderable.meshPart.mesh.render(program,
          renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size
      );
      program.end();
    }
  }

  /**
   * Stores the camera used by {@link #render(Renderable)}.
   *
   * @param camera  current {@link Camera}.
   * @param context {@link RenderContext}
   */
  @Override
  public final void begin(Camera camera, RenderContext context) {
    // Only stores the camera, because the program is started later in render.
    this.camera = camera;
  }

  /**
   * Whether a {@link Renderable} can be rendered using this {@link Shader}.
   *
   * @param renderable {@link Renderable} to check.
   * @return always {@code true}.
   */
  @Override
  public final boolean canRender(Renderable renderable) {
    return true;
  }

  /**
   * Compares this {@link Shader} to the other {@link Shader}.
   *
   * @param other {@link Shader}.
   * @return always zero.
   */
  @Override
  public final int compareTo(Shader other) {
    // Reports equal to any other shader, so sorting by shader keeps renderables in their given
    // order.
    return 0;
  }

  /** Does nothing. */
  @Override
  public final void end() {}

  /** Does nothing. */
  @Override
  public
  void init() {}
}
