package app.render3;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/** Shader that draws meshes with their vertex colors. */
public final class SolidColorShader
    implements Shader {
  /** {@link ShaderProgram} cache. */
  public final ShaderProgram program;
  /** Reference to current {@link Camera}. */
  public Camera camera;

  /** Builds and initializes a new {@link SolidColorShader}. */
  public SolidColorShader() {
    // Only a_position and a_color feed the output; the fragment stage writes the interpolated
    // vertex color and never samples u_texture.
    program = new ShaderProgram(
        "#ifdef GL_ES                                                                       \n    precision highp float;                                                         \n#endif                                                                             \nattribute vec3 a_position;                                                         \nattribute vec3 a_normal;                                                           \nattribute vec3 a_tangent;                                                          \nattribute vec2 a_texCoord0;                                                        \nattribute vec2 a_texCoord1;                                                        \nattribute vec2 a_texCoord2;                                                        \nattribute vec2 a_texCoord3;                                                        \nattribute vec2 a_texCoord4;                                                        \nattribute vec2 a_texCoord5;                                                        \nattribute vec2 a_texCoord6;                                                        \nattribute vec2 a_texCoord7;                                                        \nattribute vec2 a_texCoord8;                                                        \nattribute vec2 a_texCoord9;                                                        \nattribute vec4 a_color;                                                \nvarying vec4 v_color;                                                  \nuniform mat4 u_world;                                                  \nuniform mat4 u_projection;                                             \nvoid main() {                                                          \n    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n    v_color = a_color;                                                 \n    gl_Position = u_projection * worldPos;                             \n}",
        "#ifdef GL_ES                                                                       \n    precision highp float;                                                         \n#endif                                                                             \nvarying vec4 v_color;                                                  \nuniform sampler2D u_texture;                                           \nvoid main() {                                                          \n    gl_FragColor = v_color;                                            \n}                                                                      \n");

    // Fails at construction with the compile log instead of drawing nothing later.
    if (!program.isCompiled()) {
      throw new GdxRuntimeException(program.getLog());
    }
  }

  /**
   * Prepare shader for rendering.
   * Stores the camera and begins the program.
   *
   * @param camera  current {@link Camera}.
   * @param context {@link RenderContext}
   */
  @Override
  public final void begin(Camera camera, RenderContext context) {
    this.camera = camera;
    // The program stays bound from begin until end, and render relies on that.
    program.begin();
  }


  /**
   * Renders a renderable.
   *
   * @param renderable {@link Renderable} to render.
   */
  @Override
  public final void render(Renderable renderable) {
    program.setUniformMatrix("u_world", renderable.worldTransform);
    // Uses the camera stored by begin, so calling render before begin throws NullPointerException.
    program.setUniformMatrix("u_projection", camera.combined);
    renderable.meshPart.mesh.render(
        program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size
    );
  }

  /**
   * Whether a {@link Renderable} can be rendered using this {@link Shader}.
   *
   * @param renderable {@link Renderable} to check.
   * @return always {@code true}.
   */
  @Override
  public final boolean canRender(Renderable renderable) {
    // Accepts any renderable, whatever attributes its mesh has.
    return true;
  }

  /** Ends the program. */
  @Override
  public final void end() {
    program.end();
  }

  /**
   * Compares this {@link Shader} to the other {@link Shader}.
   *
   * @param other {@link Shader}.
   * @return always zero.
   */
  @Override
  public final int compareTo(Shader other) {
    // Zero gives no ordering preference when shaders are compared.
    return 0;
  }

  /** Does nothing. */
  @Override
  public
  void init() {}

  /** Disposes the {@link ShaderProgram}. */
  @Override
  public final void dispose() {
    // The program must not be used after this call.
    program.dispose();
  }
}
