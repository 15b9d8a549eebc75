/*
 * Renders a YUV camera frame onto a mesh and converts it to RGB in the fragment shader. A caller
 * assigns frame, and then the batch calls begin, which only stores the camera. render uploads the
 * frame's luma plane to yTexture on unit 0 and its interleaved chroma plane to uvTexture on unit
 * 1. It then draws with a program that it begins and ends itself. When frame is null, render draws
 * nothing, and every call re-uploads the current frame.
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

import app.engine.EngineManager;
import app.tracking.YuvImage;

public final class YuvVideoShader implements Shader {
    public final ShaderProgram program;
    /**
     * Stored by begin and read in render, so begin must come first.
     */
    public Camera camera;

    /**
     * yTexture holds one luma byte per pixel on unit 0; uvTexture holds interleaved chroma pairs
     * at half resolution on unit 1.
     */
    public final Texture yTexture;
    public final Texture uvTexture;

    /**
     * Frame size in pixels. At 640 by 480, render uploads 307200 luma bytes and 320 by 240 chroma
     * pairs, which is 153600 bytes; odd sizes truncate in the division by 2.
     */
    public final int width;
    public final int height;

    public YuvVideoShader(final int width, final int height) {
        this.width = width;
        this.height = height;
        // The fragment shader scales samples back to 0 to 255, centers chroma on 128 and mixes to
        // RGB. Y=128 with Cb=Cr=128 gives mid gray 128. Cr=200 gives 72 after centering, which
        // raises R to about 229 and lowers G to about 77.
        program = new ShaderProgram(
                "#ifdef GL_ES                                                                       \n" +
                        "    precision highp float;                                                         \n" +
                        "#endif                                                                             \n" +

                        "attribute vec3 a_position;                                                         \n" +
                        "attribute vec3 a_normal;                                                           \n" +
                        "attribute vec3 a_tangent;                                                          \n" +
                        "attribute vec2 a_texCoord0;                                                        \n" +
                        "attribute vec2 a_texCoord1;                                                        \n" +
                        "attribute vec2 a_texCoord2;                                                        \n" +
                        "attribute vec2 a_texCoord3;                                                        \n" +
                        "attribute vec2 a_texCoord4;                                                        \n" +
                        "attribute vec2 a_texCoord5;                                                        \n" +
                        "attribute vec2 a_texCoord6;                                                        \n" +
                        "attribute vec2 a_texCoord7;                                                        \n" +
                        "attribute vec2 a_texCoord8;                                                        \n" +
                        "attribute vec2 a_texCoord9;                                                        \n" +
                        "attribute vec4 a_color;                                                \n" +

                        "varying vec2 v_texCoord;                                               \n" +

                        "uniform mat4 u_world;                                                  \n" +
                        "uniform mat4 u_projection;                                             \n" +

                        "void main() {                                                          \n" +
                        "    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n" +
                        "    v_texCoord = a_texCoord0;                                          \n" +
                        "    gl_Position = u_projection * worldPos;                             \n" +
                        "}",
                "#ifdef GL_ES                                       \n" +
                        "precision highp float;                             \n" +
                        "#endif                                             \n" +

                        "varying vec2 v_texCoord;                           \n" +
                        "uniform sampler2D y_texture;                       \n" +
                        "uniform sampler2D uv_texture;                       \n" +

                        "void main (void){                                  \n" +
                        "   vec4 Y_planeColor = texture2D(y_texture, v_texCoord);         \n" +
                        "   vec4 CbCr_planeColor = texture2D(uv_texture, v_texCoord);         \n" +
                        "   float Cb, Cr, Y;                                \n" +
                        "   float R ,G, B;                                  \n" +
                        "   Y = Y_planeColor.r * 255.0;                     \n" +
                        "   Cb = CbCr_planeColor.r * 255.0 - 128.0;         \n" +
                        "   Cr = CbCr_planeColor.a * 255.0 - 128.0;         \n" +
                        "   R = 1.402 * Cr + Y;                              \n" +
                        "   G = -0.344 * Cb - 0.714 * Cr + Y;                \n" +
                        "   B = 1.772 * Cb + Y;                             \n" +
                        "   vec4 videoColor = vec4(R / 255.0, G / 255.0, B / 255.0, 1.0); \n" +
                        "   gl_FragColor = videoColor;                      \n" +
                        "}                                                  \n"
        );

        // Throws the compiler log, so a broken shader fails at construction.
        if (!program.isCompiled()) throw new GdxRuntimeException(program.getLog());

        // When the engine reports ready, both textures are allocated with width and height
        // swapped. render re-specifies level 0 at width by height in either case, replacing this
        // storage on the first frame.
        if(EngineManager.isReady()) {
            yTexture = new Texture(height, width, Pixmap.Format.Intensity);
            uvTexture = new Texture(height / 2, width / 2, Pixmap.Format.LuminanceAlpha);
        } else {
            yTexture = new Texture(width, height, Pixmap.Format.Intensity);
            uvTexture = new Texture(width / 2, height / 2, Pixmap.Format.LuminanceAlpha);
        }
    }

    @Override public void init() {

    }

    @Override public void dispose() {
        this.program.dispose();
        this.uvTexture.dispose();
        this.yTexture.dispose();
    }

    /**
     * Set by the caller; null makes render a no-op, and its planes are read on every render call.
     */
    public YuvImage frame;

    @Override public void render(Renderable renderable) {
        if(frame != null) {
            // bind(0) activates unit 0 and binds yTexture there, so the following glTexImage2D and
            // glTexParameterf calls apply to it.
            yTexture.bind(0);
            Gdx.gl.glTexImage2D(GL20.GL_TEXTURE_2D, 0, GL20.GL_LUMINANCE, width, height, 0, GL20.GL_LUMINANCE, GL20.GL_UNSIGNED_BYTE, frame.yPlane);
            // Linear filtering and edge clamping are reapplied after each upload; clamping stops
            // border samples from wrapping to the opposite edge.
            Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR);
            Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR);
            Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE);
            Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE);

            // Switches the active unit to 1, so the chroma upload and parameters below target
            // uvTexture while unit 0 keeps the luma.
            uvTexture.bind(1);

            // LUMINANCE_ALPHA stores two bytes per texel; the shader reads the first as Cb through
            // .r and the second as Cr through .a.
            Gdx.gl.glTexImage2D(GL20.GL_TEXTURE_2D, 0, GL20.GL_LUMINANCE_ALPHA, width / 2, height / 2, 0, GL20.GL_LUMINANCE_ALPHA, GL20.GL_UNSIGNED_BYTE, frame.uvPlane);
            Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR);
            Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR);
            Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE);
            Gdx.gl.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE);

            // The program is begun here for each renderable because begin does not start it; it is
            // ended right after the draw.
            program.begin();
            // The sampler indices match the units bound above: 0 for luma and 1 for chroma.
            program.setUniformi("y_texture", 0);
            program.setUniformi("uv_texture", 1);
            program.setUniformMatrix("u_world", renderable.worldTransform);
            program.setUniformMatrix("u_projection", camera.combined);
            renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size);
            program.end();
        }
    }

    @Override public void begin(Camera camera, RenderContext context) {
        this.camera = camera;
    }

    @Override public int compareTo(Shader shader) {
        return 0;
    }

    @Override public boolean canRender(Renderable renderable) {
        return true;
    }

    /**
     * Nothing to do, because render already ends the program.
     */
    @Override public void end() {
    }

}
