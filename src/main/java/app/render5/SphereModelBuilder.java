/*
 * Builds a libGDX model node with one sphere mesh part, coloured by the sphere's diffuse colour
 * and built without texture coordinates.
 */
package app.render5;

import app.assets3.ModelPartType;
import app.material.NamedMaterial;
import shape.ModelPart;
import shape.Sphere;
import graphics.Color2;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.SphereShapeBuilder;

public final class SphereModelBuilder implements ModelPartType.PartBuilder {

  @Override
  public void build(ModelPart form, ModelBuilder builder) {
    // The cast throws ClassCastException if this builder is given any Form other than a
    // Sphere.
    Sphere sphere = (Sphere) form;
    Node node = builder.node();
    // The node id is null, and the mesh part id is the fixed string below whatever the sphere.
    node.id = null;
    Color2 color = sphere.color;
    MeshPartBuilder meshPart = builder.part(
        "internal_sphere",
        GL20.GL_TRIANGLES,
        Usage.Position | Usage.ColorUnpacked | Usage.Normal,
        new NamedMaterial(ColorAttribute.createDiffuse(color.r, color.g, color.b,
            color.a)));
    // The dimensions become width, height and depth; angleRange supplies the U start and end
    // angles and uvRange the V start and end angles, in the order SphereShapeBuilder.build takes
    // them.
    float u = sphere.dimensions.x;
    float v = sphere.dimensions.y;
    float w = sphere.dimensions.z;
    SphereShapeBuilder.build(meshPart, u, v, w, sphere.divisionsU, sphere.divisionsV,
        sphere.angleRange.x, sphere.angleRange.y, sphere.uvRange.x, sphere.uvRange.y);

  }
}
