/*
 * Draws textured meshes under libGDX's 3D Shader contract, where the batch calls begin once, then
 * render for each renderable, then end. begin starts the program and keeps the camera. render
 * loads the object's world matrix and the camera's combined matrix, and binds the diffuse texture
 * to unit 0. The vertex shader transforms a_position by u_world and then u_projection, and passes
 * a_texCoord0 through. The fragment shader outputs the sampled texel with no lighting or tint.
 */
package app.render3;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class DefaultTextureShader implements Shader {
    /**
     * Set by begin and read by every render call, so render must not run before begin.
     */
    public Camera camera;
    /**
     * Compiled at construction; main reads only a_position and a_texCoord0 of the declared
     * attributes.
     */
    public final ShaderProgram program = new ShaderProgram(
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
            "#ifdef GL_ES                                                                       \n" +
            "    precision highp float;                                                         \n" +
            "#endif                                                                             \n" +
            "varying vec2 v_texCoord;                                               \n" +

            "uniform sampler2D u_texture;                                           \n" +

            "void main() {                                                          \n" +
            "    gl_FragColor = texture2D(u_texture, v_texCoord);                   \n" +
            "}                                                                      \n"
    );

    public DefaultTextureShader() {
        // Fails fast with the GLSL compiler log, so a broken shader surfaces at construction
        // instead of drawing nothing later.
        if (!program.isCompiled()) throw new GdxRuntimeException(program.getLog());
    }

    @Override public void init() {
    }

    @Override public void dispose() {
        // Releases the GL program; the shader cannot draw after this.
        program.dispose();
    }

    @Override public void begin(Camera camera, RenderContext context) {
        this.camera = camera;

        // Binds the program for the whole batch, so every uniform set in render applies to it
        // until end.
        program.begin();
    }

    @Override public void render(Renderable renderable) {
        program.setUniformMatrix("u_world", renderable.worldTransform);
        // The camera's combined matrix is projection times view, so together with u_world the
        // vertex shader yields clip coordinates.
        program.setUniformMatrix("u_projection", camera.combined);
        // When the material has no diffuse texture nothing is bound here, and the sampler reads
        // whatever texture unit 0 already holds, such as the previous renderable's texture.
        if(renderable.material.has(TextureAttribute.Diffuse)) {
            final Texture texture = ((TextureAttribute) renderable.material.get(TextureAttribute.Diffuse)).textureDescription.texture;
            texture.bind(0);
        }
        // The sampler uniform takes a texture unit index, not a texture handle; 0 matches bind(0)
        // above.
        program.setUniformi("u_texture", 0);
        // Draws only this renderable's slice of the mesh, starting at offset for size elements,
        // with the part's own primitive type.
        renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size);
    }

    /**
     * Returning 0 ranks this shader equal to any other when the batch sorts.
     */
    @Override public int compareTo(Shader shader) {
        return 0;
    }

    @Override public boolean canRender(Renderable renderable) {
        // Accepts every renderable, including ones without a diffuse texture.
        return true;
    }

    @Override public void end() {
        program.end();
    }
}
