/*
 * Draws a mesh as GL points in one flat color. begin starts the program and loads the camera's
 * combined matrix once per batch. Each render then pushes the color and point size currently held
 * in colorData, so changing colorData between renders recolors later draws. Vertex positions go
 * straight through the camera matrix, with no world transform.
 */
package app.render3;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.pointcloud.BackgroundPointCloud;
import graphics.Color2;

public final class PointShader implements Shader {
    /**
     * Shared, mutable settings read at every render; callers change attributes and pointSize here
     * rather than through the renderable.
     */
    public final BackgroundPointCloud.ShaderConfig colorData = new BackgroundPointCloud.ShaderConfig();
    public final ShaderProgram program;

    public PointShader() {
        program = new ShaderProgram("precision mediump float;                                       \n" +
                "attribute vec4 a_position;                             \n" +
                "uniform mat4 u_projection;                             \n" +
                "uniform vec4 u_color;                                  \n" +
                "uniform float u_pointSize;                             \n" +
                "varying vec4 v_color;                                  \n" +
                "void main() {                                          \n" +
                " v_color = u_color;                                    \n" +
                " gl_Position = u_projection * a_position;              \n" +
                " gl_PointSize = u_pointSize;                           \n" +
                "}                                                      \n",
                "precision mediump float;                                       \n" +
                        "varying vec4 v_color;                                  \n" +
                        "void main() {                                          \n" +
                        "  gl_FragColor = v_color;                              \n" +
                        "}                                                      \n");

        // Throws with the compiler log, so a bad shader stops construction.
        if (!program.isCompiled()) throw new GdxRuntimeException(program.getLog());
    }

    @Override public void init() {

    }

    @Override public void dispose() {
        program.dispose();
    }

    @Override public void begin(Camera camera, RenderContext context) {
        program.begin();
        // Set once per batch because every render shares the same camera.
        program.setUniformMatrix("u_projection", camera.combined);
    }

    @Override public void render(Renderable renderable) {
        final Color2 color = colorData.attributes;
        // The same color applies to every point of every renderable drawn with this shader.
        program.setUniformf("u_color", color.r, color.g, color.b, color.a);
        // gl_PointSize is in pixels; for example, 4.0 draws each vertex as a 4 by 4 pixel square.
        program.setUniformf("u_pointSize", colorData.pointSize);
        // Renders the whole mesh as points and ignores the mesh part's primitive type, offset and
        // size.
        renderable.meshPart.mesh.render(program, GL20.GL_POINTS);
    }

    @Override public int compareTo(Shader shader) {
        return 0;
    }

    @Override public boolean canRender(Renderable renderable) {
        return true;
    }

    @Override public void end() {
        program.end();
    }
}
