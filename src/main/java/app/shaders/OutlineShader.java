/*
 * Draws selection outlines in one flat color taken from the current SelectionConfig group. Two
 * programs share a fragment stage that writes u_selectionColor. The inflate program moves each
 * vertex outward along its transformed aligned normal by an amount that grows with camera
 * distance, and the push program moves each vertex a fixed 2 world units toward the camera.
 * SelectionConfig.blendFlag picks the program and is read again in begin, render and end, so it
 * must stay unchanged between begin and end. begin starts the program and sets the per-pass
 * uniforms, render sets the per-object ones and draws, and end stops the program.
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
import app.selection5.SelectionConfig.SelectionGroup;
import graphics.Color2;
import pipeline.RenderPipeline;
import render.ShaderRenderer;

// Processes and renders the outline shader (selections)
public final class OutlineShader implements Shader {

    /**
     * inflateProgram is used while blendFlag is true and pushProgram while it is false.
     */
    public final ShaderProgram inflateProgram, pushProgram;
    /**
     * Stored in begin so that render can switch face culling.
     */
    public RenderContext renderContext;

    /**
     * Both vertex stages declare u_normalTrans, u_scale and u_camPos, but the push stage reads
     * only u_camPos. That is why begin and render set the other two only for inflate.
     */
    public OutlineShader() {

        // Create inflate program
        inflateProgram = new ShaderProgram(
            // Vertex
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
            "attribute vec3 a_alignedNormal;                                        \n" +
            "uniform mat4 u_world;                                                  \n" +
            "uniform mat4 u_projection;                                             \n" +
            "uniform mat3 u_normalTrans;                                            \n" +
            "uniform float u_scale;                                                 \n" +
            "uniform vec3 u_camPos;                                                 \n" +
            "void main() {                                                          \n" +
            "    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n" +
            "    worldPos.xyz += u_scale * distance(worldPos.xyz, u_camPos) * (u_normalTrans * normalize(a_alignedNormal));\n" +
            "    gl_Position = u_projection * worldPos;                             \n" +
            "}",

            // Fragment
            "#ifdef GL_ES                                                                       \n" +
            "    precision highp float;                                                         \n" +
            "#endif                                                                             \n" +
            "uniform vec4 u_selectionColor;                                         \n" +
            "void main() {                                                          \n" +
            "    gl_FragColor = u_selectionColor;                                   \n" +
            "}                                                                      \n");
        // A compile error stops construction and throws with the GLSL log.
        if (!inflateProgram.isCompiled()) {
            throw new GdxRuntimeException(inflateProgram.getLog());
        }

        // Create push program
        pushProgram = new ShaderProgram(
            // Vertex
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
            "attribute vec3 a_alignedNormal;                                        \n" +
            "uniform mat4 u_world;                                                  \n" +
            "uniform mat4 u_projection;                                             \n" +
            "uniform mat3 u_normalTrans;                                            \n" +
            "uniform float u_scale;                                                 \n" +
            "uniform vec3 u_camPos;                                                 \n" +
            "void main() {                                                          \n" +
            "    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n" +
            "    worldPos.xyz += 2.0 * normalize(u_camPos - worldPos.xyz);\n" +
            "    gl_Position = u_projection * worldPos;                             \n" +
            "}",

            // Fragment
            "#ifdef GL_ES                                                                       \n" +
            "    precision highp float;                                                         \n" +
            "#endif                                                                             \n" +
            "uniform vec4 u_selectionColor;                                         \n" +
            "void main() {                                                          \n" +
            "    gl_FragColor = u_selectionColor;                                   \n" +
            "}                                                                      \n");
        if (!pushProgram.isCompiled()) {
            throw new GdxRuntimeException(pushProgram.getLog());
        }
    }

    @Override
    public final void init() {
    }

    /**
     * Frees both GL programs.
     */
    @Override
    public final void dispose() {
        pushProgram.dispose();
        inflateProgram.dispose();
    }

    /**
     * Accepts every renderable; render does the filtering itself, skipping by fill flag and by
     * shadow material.
     */
    @Override
    public final boolean canRender(Renderable renderable) {
        return true;
    }

    /**
     * Reports every pair as equal, which gives no ordering preference.
     */
    @Override
    public final int compareTo(Shader o) {
        return 0;
    }

    /**
     * Scratch matrix reused on each inflate draw. Because it is static, all OutlineShader
     * instances share it, so they must not fill it at the same time.
     */
    public static final Matrix3 normalMatrix = new Matrix3();

    @Override
    public final void begin(Camera camera, RenderContext context) {

        // The casts assume currentGroup holds a SelectionGroup and blendFlag a Boolean; anything
        // else makes begin throw.
        SelectionGroup group = (SelectionGroup) SelectionConfig.currentGroup.value;
        Color2 color = group.getColor();
        renderContext = context;

        ShaderProgram program = (Boolean) SelectionConfig.blendFlag.value ? inflateProgram : pushProgram;
        // The program stays begun until end, so render only sets uniforms and draws on it and
        // never begins it again.
        program.begin();
        program.setUniformMatrix("u_projection", camera.combined);

        // Set uniforms
        program.setUniformf("u_selectionColor", color.r, color.g, color.b, color.a);
        // Set once per pass: the inflate stage scales its offset by the distance to this point,
        // and the push stage moves vertices toward it.
        program.setUniformf("u_camPos", camera.position);
        if ((Boolean) SelectionConfig.blendFlag.value) {
            // With a group scale of 1, u_scale is 0.002, so a vertex 10 units from the camera
            // moves 0.002 × 10 = 0.02 units along its normal and one 50 units away moves 0.1. This
            // keeps the outline's width on screen roughly steady.
            program.setUniformf("u_scale", 0.002f * group.getScale());
        }
    }

    @Override
    public final void render(Renderable renderable) {

        // Each draw sets only the world matrix, and for inflate the normal matrix; projection,
        // color, camera position and scale stay as begin set them.
        boolean blendingFlag = (Boolean) SelectionConfig.blendFlag.value;
        RenderPipeline.RenderInfo info = ((ShaderRenderer.RenderUserData)renderable.userData).options;

        // Disable rendering if the fill flag is disabled and the renderable is rendered as transparent
        if (!(Boolean) SelectionConfig.fillFlag.value && renderable.material.has(BlendingAttribute.Type)) return;

        // Disable rendering for shadows
        if (renderable.material.id.equals("Material__Shadow")) return;

        // A negative 3×3 determinant means the transform mirrors the mesh and reverses its
        // triangle winding, so front faces are culled instead. This switch applies only to the
        // push program.
        if (!blendingFlag && renderable.worldTransform.det3x3() < 0)
            renderContext.setCullFace(GL20.GL_FRONT);

        // Same stencil rule as elsewhere in the pipeline: the draw passes only where the masked
        // stored value equals the masked info.stencilRef.
        Gdx.gl.glStencilFunc(GL20.GL_EQUAL, info.stencilRef, info.stencilMask);

        ShaderProgram program = blendingFlag ? inflateProgram : pushProgram;
        program.setUniformMatrix("u_world", renderable.worldTransform.cpy());

        if (blendingFlag) {
            // Matrix3.set(Matrix4) takes the upper-left 3×3 of the world transform. Its inverse
            // transpose keeps normals perpendicular under non-uniform scale, and the vertex stage
            // applies it to a_alignedNormal.
            normalMatrix.set(renderable.worldTransform).inv().transpose();
            program.setUniformMatrix("u_normalTrans", normalMatrix);
        }

        renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size);
        // Runs after every draw that got past the early returns, whether or not culling was
        // changed above, so the context is left culling back faces.
        renderContext.setCullFace(GL20.GL_BACK);
    }

    @Override
    public final void end() {
        // Ends whichever program the current blendFlag selects.
        ShaderProgram program = (Boolean) SelectionConfig.blendFlag.value ? inflateProgram : pushProgram;
        program.end();
    }
}
