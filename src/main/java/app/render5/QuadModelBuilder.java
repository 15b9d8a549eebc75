/*
 * Turns a textured quad part into a libGDX model node holding one four-vertex mesh part. A
 * material is built first from the part's optional texture region, flat colour, depth, alpha-test
 * and blending settings. Then a node named after the part id gets a triangle mesh part whose
 * vertices carry position, unpacked colour, normal and UV.
 */
package app.render5;

import app.assets3.ModelPartType;
import graphics.Color2;
import app.gdx.texture.TextureHolder;
import app.material.NamedMaterial;
import material.TextureSource;
import shape.ModelPart;
import shape.Quad;
import texture.TextureRegion2;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

public final class QuadModelBuilder implements ModelPartType.PartBuilder {

  @Override
  public void build(ModelPart form, ModelBuilder builder) {
    // Throws ClassCastException unless form is a Quad.Textured.
    Quad.Textured quadPart = (Quad.Textured) form;
    NamedMaterial material = new NamedMaterial();
    if (quadPart.texture != null) {
      TextureRegion2 texture = quadPart.texture;
      Texture glTexture = ((TextureHolder) texture.holder).descriptor.texture;
      // The region is cut from the holder's GL texture, with the start and end coordinates passed
      // to TextureRegion exactly as given.
      TextureRegion region =
          new TextureRegion(
              glTexture,
              texture.start.x,
              texture.start.y,
              texture.end.x,
              texture.end.y);
      material.set(new TextureSource(TextureAttribute.Diffuse, region));

      // A managed texture is handed to the builder so the built model disposes it along with
      // itself; otherwise the holder keeps ownership.
      if (quadPart.manageTexture) {
        builder.manage(glTexture);
      }
    }
    // A single diffuse colour is used only when per-vertex colours are absent; with per-vertex
    // colours, the material gets no diffuse colour attribute.
    if (!quadPart.hasColors) {
      Color2 color = quadPart.color;
      material.set(
          ColorAttribute.createDiffuse(color.r, color.g, color.b,
              color.a));
    }
    if (!quadPart.depthTest) {
      // a depth function of 0 turns depth testing off
      material.set(new DepthTestAttribute(0));
    }
    // Fragments whose alpha does not exceed 0.01 are discarded by the alpha test.
    material.set(new FloatAttribute(FloatAttribute.AlphaTest, 0.01f));
    if (quadPart.blending) {
      material.set(new BlendingAttribute(true, quadPart.blendingOpacity));
    }
    Node node = builder.node();
    node.id = quadPart.id;
    MeshPartBuilder meshPart = builder.part(
        node.id,
        GL20.GL_TRIANGLES,
        Usage.Position | Usage.ColorUnpacked | Usage.Normal | Usage.TextureCoordinates,
        material
    );
    VertexInfo[] vertices = new VertexInfo[4];

    // All four vertices share the one face normal, and setCol is called only when hasColors is
    // set.
    for (int i = 0; i < 4; i++) {
      vertices[i] = new VertexInfo();
      vertices[i].setPos(quadPart.positions[i].x, quadPart.positions[i].y,
          quadPart.positions[i].z);
      vertices[i].setUV(quadPart.uvs[i].x, quadPart.uvs[i].y);
      vertices[i].setNor(
          quadPart.normal.x,
          quadPart.normal.y,
          quadPart.normal.z);
      if (quadPart.hasColors) {
        vertices[i].setCol(quadPart.colors[i].r, quadPart.colors[i].g, quadPart
            .colors[i]
            .b, quadPart.colors[i].a);
      }
    }
    // rect emits two triangles from corners 0, 1, 2 and 3 in that order, so positions and uvs must
    // list the corners around the quad's outline.
    meshPart.rect(vertices[0], vertices[1], vertices[2], vertices[3]);
  }
}
