/*
 * Renders the camera feed as a background. The constructor creates an external OES texture, a
 * textured quad and a matching shader. updateTransform sizes and rotates the quad from viewWidth
 * and viewHeight, and draw binds the texture and renders with the orthographic camera's combined
 * matrix. Every method issues GL calls, so each one needs a current GL context, and
 * updateTransform must run before draw shows anything.
 */
package app.ar.session;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

/** Draws the external camera texture on a quad centred on the screen. */
public final class CameraBackgroundRenderer implements Disposable {
  public final ShaderProgram shader;
  public final Mesh quad;
  public int viewWidth;
  public int viewHeight;
  /**
   * Name of the external texture generated in the constructor and deleted in dispose.
   */
  public final int[] textureIds = new int[1];

  public final OrthographicCamera camera;

  public CameraBackgroundRenderer() {
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glGenTextures(1, textureIds, 0);
    // Binding to GL_TEXTURE_EXTERNAL_OES matches the samplerExternalOES uniform in the fragment
    // shader.
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
    camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    // Five floats per vertex (x, y, z, u, v). The positions are all zero, so the quad covers no
    // area until updateTransform sets them.
    float[] vertices =
        new float[] {
          0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
          0.0f, 0.0f, 0.0f, 0.0f, 0.0f
        };
    // Two triangles, 0-1-2 and 2-3-0, cover the quad.
    short[] indices = new short[] {0, 1, 2, 2, 3, 0};
    shader =
        new ShaderProgram(
            "attribute highp vec4 a_position; \n"
                + "attribute highp vec2 a_texCoord0;"
                + "uniform highp mat4 camTransform;"
                + "varying highp vec2 varTexCoordinate;"
                + "void main() \n"
                + "{ \n"
                + " gl_Position = camTransform * a_position; \n"
                + " varTexCoordinate = a_texCoord0;\n"
                + "} \n",
            "#extension GL_OES_EGL_image_external : require\n"
                + "uniform samplerExternalOES texture;\n"
                + "varying highp vec2 varTexCoordinate;\n"
                + "void main()                 \n"
                + "{                           \n"
                + "  gl_FragColor = texture2D(texture, varTexCoordinate);    \n"
                + "}");
    quad =
        new Mesh(
            true,
            4,
            6,
            VertexAttribute.Position(),
            VertexAttribute.TexCoords(0));
    quad.setVertices(vertices);
    quad.setIndices(indices);
  }

  public final void draw() {
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
    shader.begin();
    shader.setUniformMatrix("camTransform", camera.combined);
    quad.render(shader, 4);
    shader.end();
  }

  public void updateTransform(boolean swappedDimensions, boolean flipped) {
    // Integer halving centres the quad on the origin; an odd width such as 1081 puts the edges at
    // -540 and 541.
    int leftX = -viewWidth / 2;
    int botY = -viewHeight / 2;
    // v is 1 on the bottom edge and 0 on the top edge, which flips the texture vertically relative
    // to the positions.
    quad.setVertices(
        new float[] {leftX, botY, 0.0f, 0.0f, 1.0f, leftX + viewWidth,
          botY, 0.0f, 1.0f, 1.0f, leftX + viewWidth, botY + viewHeight, 0.0f, 1.0f, 0.0f,
                leftX, botY + viewHeight, 0.0f, 0.0f, 0.0f});
    Matrix4 matrix4 = new Matrix4();
    // Mesh.transform rewrites the positions just set: -90 degrees about Z for swapped dimensions,
    // then a further 180 when flipped, so both flags together give +90.
    if (swappedDimensions) {
      matrix4.rotate(Vector3.Z, -90.0f);
    }
    if (flipped) {
      matrix4.rotate(Vector3.Z, 180.0F);
    }
    this.quad.transform(matrix4);
    // Recomputes camera.combined, which draw uploads as camTransform.
    this.camera.update();
  }

  @Override
  public void dispose() {
    this.shader.dispose();
    this.quad.dispose();
    GLES20.glDeleteTextures(1, this.textureIds, 0);
  }
}
