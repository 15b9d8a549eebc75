/*
 * Shows a camera frame that is already RGBA as a full-screen background. The caller sets frame,
 * and each render call uploads its bytes into the texture and draws a sprite stretched over the
 * whole back buffer through the SpriteBatch. The shader program is compiled in the constructor and
 * freed in dispose, and begin, end and init do nothing. Nothing is drawn while frame is null, so
 * the renderer can be installed before the first frame arrives.
 */
package app.render3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.engine.EngineManager;
import app.tracking.CameraImage;

/** Performs graphic rendering of a {@link CameraImage}. */
public final class RgbaTextureShader
    implements Shader
{
  /** OpenGL handling. */
  public final ShaderProgram program;
  /** RGBA texture the frame is uploaded to. */
  public Texture texture;
  /**
   * Sprite showing the whole texture; it is resized to the back buffer on every render.
   */
  public Sprite sprite;
  /** Frame to draw; nothing is drawn while {@code null}. */
  public CameraImage frame;
  /**
   * Batch that draws the sprite; it is begun and ended inside each render call.
   */
  public final SpriteBatch batch;

  /** Performs RGBA frame rendering. */
  public RgbaTextureShader(int width, int height) {

    // The vertex stage passes a_texCoord0 through, and the fragment stage outputs the
    // u_rgba_texture sample unchanged.
    program = new ShaderProgram(
        "#ifdef GL_ES                                                                       \n    precision highp float;                                                         \n#endif                                                                             \nattribute vec3 a_position;                                                         \nattribute vec3 a_normal;                                                           \nattribute vec3 a_tangent;                                                          \nattribute vec2 a_texCoord0;                                                        \nattribute vec2 a_texCoord1;                                                        \nattribute vec2 a_texCoord2;                                                        \nattribute vec2 a_texCoord3;                                                        \nattribute vec2 a_texCoord4;                                                        \nattribute vec2 a_texCoord5;                                                        \nattribute vec2 a_texCoord6;                                                        \nattribute vec2 a_texCoord7;                                                        \nattribute vec2 a_texCoord8;                                                        \nattribute vec2 a_texCoord9;                                                        \nattribute vec4 a_color;                                                \nvarying vec2 v_texCoord;                                               \nuniform mat4 u_world;                                                  \nuniform mat4 u_projection;                                             \nvoid main() {                                                          \n    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n    v_texCoord = a_texCoord0;                                          \n    gl_Position = u_projection * worldPos;                             \n}",
        "#ifdef GL_ES                                       \nprecision highp float;                             \n#endif                                             \nvarying vec2 v_texCoord;                           \nuniform sampler2D u_rgba_texture;                       \nvoid main (void){                                  \n   vec4 textureColor = texture2D(u_rgba_texture, v_texCoord);                                  \n   gl_FragColor = textureColor;//vec4(1.0,0.0,0.0,1.0);                   \n}                                                  \n");

    // A compile failure throws with the GL log, so no half-built shader is ever returned.
    if (!program.isCompiled()) {
      throw new GdxRuntimeException(program.getLog());
    }

    // Width and height are swapped when the engine reports so.
    if (EngineManager.isReady()) {
      // The size given here only holds until the first upload, because glTexImage2D in render
      // redefines level 0 at the frame's own width and height.
      texture = new Texture(height, width, Pixmap.Format.RGBA8888);
    } else { texture = new Texture(width, height, Pixmap.Format.RGBA8888); }
    sprite = new Sprite(texture);

    batch = new SpriteBatch();
  }

  /**
   * Uploads the frame and draws it over the whole back buffer.
   */
  @Override
  public final void render(Renderable renderable) {
    // A null frame makes the whole call a no-op, leaving the back buffer untouched.
    if (frame != null) {
      // Clearing to opaque black first means any area the sprite leaves uncovered shows black.
      Gdx.gl.glClearColor(0, 0, 0, 1f);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

      // Binding to unit 0 makes the following glTexImage2D and glTexParameterf calls act on this
      // texture.
      texture.bind(0);
      // Expects four bytes per pixel in frame.data, so a 640 by 480 frame needs 1,228,800 bytes.
      Gdx.gl.glTexImage2D(
          GL20.GL_TEXTURE_2D, 0,
          GL20.GL_RGBA, frame.width, frame.height, 0,
          GL20.GL_RGBA,
          GL20.GL_UNSIGNED_BYTE, frame.data
      );

      // Linear filtering with no mipmaps is required for textures whose sides are not powers of
      // two in OpenGL ES 2.0.
      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR
      );
      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR
      );

      // Clamp-to-edge wrapping is the other requirement for non-power-of-two textures in OpenGL ES
      // 2.0.
      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE
      );
      Gdx.gl.glTexParameterf(
          GL20.GL_TEXTURE_2D,
          GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE
      );

      sprite.setPosition(0, 0);
      // Stretches to the back buffer in both axes, so the frame's aspect ratio is not kept.
      sprite.setSize(
          Gdx.graphics.getBackBufferWidth(),
          Gdx.graphics.getBackBufferHeight()
      );
      batch.begin();
      sprite.draw(batch);
      batch.end();
    }
  }

  /** Clean up used resources. */
  @Override
  public void dispose() {
    // Frees the program, the texture and the batch; the sprite owns no GL resources of its own.
    program.dispose();
    texture.dispose();
    batch.dispose();
  }

  @Override
  public void init() {}

  /**
   * Does nothing.
   *
   * @param camera  current {@link Camera}.
   * @param context {@link RenderContext}
   */
  @Override
  public void begin(Camera camera, RenderContext context) {

  }

  @Override
  public boolean canRender(Renderable instance) {
    return true;
  }

  @Override
  public int compareTo(Shader other) {
    // Reports this shader as greater than any other it is compared with.
    return 1;
  }

  @Override
  public void end() {
  }
}
