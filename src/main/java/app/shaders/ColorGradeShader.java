/*
 * Draws materials whose id is "Material__Shadow" with color grading, using one of two GLSL
 * programs chosen for each renderable. Both programs share the same vertex stage, which applies
 * the world matrix and then the camera's combined matrix. They also share the same grading: blend
 * toward luminance by u_saturation, stretch around mid-grey 0.5 by u_contrast, then add
 * u_luminosity. The textured program samples the ambient texture and writes black with an alpha
 * taken from the graded luminance, while the color program writes the graded ambient color with
 * that same alpha. begin turns on alpha blending and turns off depth writes, render draws one
 * renderable inside its own program begin/end, and end restores both settings.
 */
package app.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.engine.EngineManager;
import material.ShadeVersionAttribute;
import pipeline.RenderPipeline;
import render.ShaderRenderer;
import shader.MaterialShader;

/**
 * Both programs are compiled in the constructor and kept for the object's lifetime, so
 * construction needs a current GL context, and only dispose releases them.
 */
public final class ColorGradeShader implements Shader {

    /**
     * render uses texturedProgram when the material has an ambient texture and colorProgram
     * otherwise.
     */
    public final ShaderProgram texturedProgram, colorProgram;
    /**
     * Captured in begin and read by render and end, so render and end rely on begin having run
     * first.
     */
    public Camera camera;
    public RenderContext renderContext;

    public ColorGradeShader() {

        // In the fragment stage a contrast of 1.35 turns a channel of 0.7 into 0.5 + 1.35 × (0.7 −
        // 0.5) = 0.77 and 0.3 into 0.23. Alpha is 1 minus the weighted luminance, so a graded grey
        // of 0.5 gives 0.5 × (0.2125 + 0.7154 + 0.0721) = 0.5 × 1.0 = 0.5, and brighter results
        // come out more transparent.
        texturedProgram = new ShaderProgram(
            // General vertex shader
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
            "varying vec2 v_texCoords;                                              \n" +
            "uniform mat4 u_world;                                                  \n" +
            "uniform mat4 u_projection;                                             \n" +
            "void main() {                                                          \n" +
            "    v_texCoords = a_texCoord0;                                         \n" +
            "    // world space position                                            \n" +
            "    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n" +
            "    // finish                                                          \n" +
            "    gl_Position = u_projection * worldPos;                             \n" +
            "}",

            // Fragment shader
            "#ifdef GL_ES                                                                       \n" +
            "    precision highp float;                                                         \n" +
            "#endif                                                                             \n" +
            "varying vec2 v_texCoords;                                              \n" +
            "uniform sampler2D u_texture;                                           \n" +
            "uniform float u_saturation;                                             \n" +
            "uniform float u_contrast;                                               \n" +
            "uniform vec3 u_luminosity;                                             \n" +
            "void main() {                                                          \n" +
            "    vec3 color = texture2D(u_texture, v_texCoords).rgb;                \n" +
            "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                      \n" +
            "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                               \n" +
            "    vec3 intensity = vec3(dot(color, LumCoeff));                       \n" +
            "    vec3 satColor = mix(intensity, color, u_saturation);               \n" +
            "    color = mix(AvgLumin, satColor, u_contrast);                       \n" +
            "    color += u_luminosity;                                             \n" +
            "    gl_FragColor = vec4(vec3(0.0), 1.0 - dot(vec3(0.2125, 0.7154, 0.0721), color));\n" +
            "}                                                                      \n");

        // A compile error stops construction and throws with the GLSL log.
        if (!texturedProgram.isCompiled())
            throw new GdxRuntimeException(texturedProgram.getLog());

        // Same vertex stage as texturedProgram. The fragment stage grades the u_color uniform
        // instead of a texture sample and keeps the graded color in its output, so this draw is
        // tinted rather than black.
        colorProgram = new ShaderProgram(
            // General vertex shader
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
            "varying vec2 v_texCoords;                                              \n" +
            "uniform mat4 u_world;                                                  \n" +
            "uniform mat4 u_projection;                                             \n" +
            "void main() {                                                          \n" +
            "    v_texCoords = a_texCoord0;                                         \n" +
            "    // world space position                                            \n" +
            "    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n" +
            "    // finish                                                          \n" +
            "    gl_Position = u_projection * worldPos;                             \n" +
            "}",

            // Fragment shader
            "#ifdef GL_ES                                                                       \n" +
            "    precision highp float;                                                         \n" +
            "#endif                                                                             \n" +
            "varying vec2 v_texCoords;                                              \n" +
            "uniform vec4 u_color;                                                  \n" +
            "uniform float u_saturation;                                            \n" +
            "uniform float u_contrast;                                              \n" +
            "uniform vec3 u_luminosity;                                             \n" +
            "void main() {                                                          \n" +
            "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                      \n" +
            "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                               \n" +
            "    vec3 intensity = vec3(dot(u_color.rgb, LumCoeff));                 \n" +
            "    vec3 satColor = mix(intensity, u_color.rgb, u_saturation);         \n" +
            "    vec3 finalColor =  mix(AvgLumin, satColor, u_contrast);            \n" +
            "    finalColor += u_luminosity;                                        \n" +
            "    gl_FragColor = vec4(finalColor.rgb, 1.0 - dot(vec3(0.2125, 0.7154, 0.0721), finalColor.rgb));\n" +
            "}                                                                      \n");

        if (!colorProgram.isCompiled())
            throw new GdxRuntimeException(colorProgram.getLog());

    }

    /**
     * Nothing to prepare here, because the constructor has already compiled both programs.
     */
    @Override
    public final void init() {
    }

    /**
     * Frees both GL programs; the shader cannot draw after this.
     */
    @Override
    public final void dispose() {
        texturedProgram.dispose();
        colorProgram.dispose();
    }

    /**
     * Accepts only the "Material__Shadow" id, and only when it carries an ambient texture or an
     * ambient color. equals is called on material.id, so a null id throws NullPointerException.
     */
    @Override
    public final boolean canRender(Renderable renderable) {
        return renderable.material.id.equals("Material__Shadow") && (renderable.material.has(TextureAttribute.Ambient) || renderable.material.has(ColorAttribute.Ambient));
    }

    /**
     * Reports every pair as equal, which gives the batch no ordering preference involving this
     * shader.
     */
    @Override
    public final int compareTo(Shader other) {
        return 0;
    }

    @Override
    public final void begin(Camera camera, RenderContext context) {

        // Stored for render, which needs camera.combined and the texture binder, and for end,
        // which undoes the context changes below.
        this.camera = camera;
        this.renderContext = context;

        // Set blending
        context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // With depth writes off, these blended draws do not occlude geometry drawn after them. The
        // depth test itself is left as the context already had it.
        context.setDepthMask(false);
    }

    /**
     * Picks a program from the material, sets state and uniforms, draws the mesh part and ends the
     * program, so every renderable gets its own program begin/end pair.
     */
    @Override
    public final void render(Renderable renderable) {

        // Get textures / color
        TextureAttribute textureAttr = (TextureAttribute)(renderable.material.get(TextureAttribute.Ambient));
        // If both attributes are present the texture wins, because both the program choice and the
        // uniform branch test textureAttr first.
        ColorAttribute colorAttr = (ColorAttribute)(renderable.material.get(ColorAttribute.Ambient));

        ShaderProgram program = textureAttr != null ? texturedProgram : colorProgram;

        // Set program and render options
        program.begin();
        // Both faces are drawn. end does not reset culling, so the context keeps this setting
        // afterwards.
        renderContext.setCullFace(GL20.GL_NONE);
        // userData must be a ShaderRenderer.RenderUserData or the cast throws ClassCastException.
        // The stencil test passes where (stencilRef & stencilMask) equals (stored value &
        // stencilMask), and it has effect only while GL stencil testing is enabled.
        RenderPipeline.RenderInfo info = ((ShaderRenderer.RenderUserData)renderable.userData).options;
        Gdx.gl.glStencilFunc(GL20.GL_EQUAL, info.stencilRef, info.stencilMask);

        program.setUniformMatrix("u_world", renderable.worldTransform);
        // camera.combined already holds projection times view, so the vertex stage needs no
        // separate view matrix.
        program.setUniformMatrix("u_projection", camera.combined);

        if (textureAttr != null) {
            // bind returns the texture unit the binder picked, and that unit index becomes the
            // sampler's value.
            program.setUniformi("u_texture", renderContext.textureBinder.bind(textureAttr.textureDescription));
        } else if (colorAttr != null) {
            Color color = colorAttr.color;
            program.setUniformf("u_color", color.r, color.g, color.b, color.a);
        } else {
            program.setUniformf("u_color", 1.0f, 0.0f, 0.0f, 1.0f);
        }

        // Materials whose ShadeVersionAttribute value is 30 or more get saturation and contrast
        // fixed at 1.35 and the luminosity offset from MaterialShader.defaultAmbientColor.
        // Materials without the attribute, or with a lower value, take all three from
        // EngineManager. The cast assumes the attribute stored under that id is an IntAttribute.
        if (renderable.material.has(ShadeVersionAttribute.shadeVersionId) && ((IntAttribute) renderable.material.get(ShadeVersionAttribute.shadeVersionId)).value >= 30) {

            program.setUniformf("u_saturation", 1.35f);
            program.setUniformf("u_contrast", 1.35f);
            program.setUniformf("u_luminosity", MaterialShader.defaultAmbientColor.x, MaterialShader.defaultAmbientColor.y, MaterialShader.defaultAmbientColor.z);

        // Apply default color grading according to default scene color
        } else {

            // maxZoom feeds u_saturation and minZoom feeds u_contrast. getInstance and
            // getDefaultColor are called separately for each value, so they are read again on
            // every draw.
            program.setUniformf("u_saturation", EngineManager.getInstance().maxZoom);
            program.setUniformf("u_contrast", EngineManager.getInstance().minZoom);
            program.setUniformf("u_luminosity", EngineManager.getDefaultColor().x, EngineManager.getDefaultColor().y, EngineManager.getDefaultColor().z);
        }

        // Draws only this mesh part's range (offset, size) with its primitive type, using the
        // program begun above.
        renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size);
        program.end();
    }

    @Override
    public final void end() {
        // Undoes begin by switching blending off and depth writes back on. The blend factors
        // passed here match the ones set in begin.
        renderContext.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        renderContext.setDepthMask(true);
    }
}
