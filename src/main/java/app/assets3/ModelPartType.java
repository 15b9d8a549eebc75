/*
 * Pairs each concrete ModelPart class with the builder that adds it to a libGDX ModelBuilder.
 * ModelAssetManager copies every pair into a map keyed by class. When it converts a Renderer
 * group, it looks up each part's exact runtime class there and calls build with the shared
 * ModelBuilder between begin and end.
 */
package app.assets3;

import app.render5.ArrowBuilder;
import app.render5.BoxBuilder;
import app.render5.EllipseBuilder;
import app.render5.IndexedMeshBuilder;
import app.render5.LineBuilder;
import app.render5.ModelFileBuilder;
import app.render5.QuadModelBuilder;
import app.render5.RawMeshBuilder;
import app.render5.RectBuilder;
import app.render5.SphereModelBuilder;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import model.Model2;

import shape.Arrow;
import shape.DynamicMesh;
import shape.Ellipse;
import shape.ModelPart;
import shape.Quad;
import shape.SimpleMesh;
import shape.Sphere;
import shape.StraightLine;

/** Each type of {@link ModelPart} enumerated with the builder that adds it to a
 * libgdx {@link ModelBuilder}. */
public enum ModelPartType {

  ARROW(
      Arrow.class,
      new ArrowBuilder()),
  Box(
      BoxBuilder.BoxSpec.class, new BoxBuilder()),
  STRAIGHTLINE(
      StraightLine.class, new LineBuilder()),
  ELLIPSE(
      Ellipse.class,
      new EllipseBuilder()),
  SIMPLEMESH(
      SimpleMesh.class,
      new RawMeshBuilder()),
  DYNAMICMESH(
      DynamicMesh.class,
      new IndexedMeshBuilder()),
  QUAD(
      Quad.class, new RectBuilder()),
  /**
   * Lookup is by exact class, so Quad.Textured parts use this builder and not QUAD's.
   */
  TEXTUREDQUAD(
      Quad.Textured.class,
      new QuadModelBuilder()),
  SPHERE(
      Sphere.class,
      new SphereModelBuilder()),
  INNERMODELDATA(
      Model2.class,
      new ModelFileBuilder());

  // <<Attributes>> ===========================================================

  /** The model part type handled by the builder. */
  private final Class<? extends ModelPart> type;
  /**
   * The generic constructor ties the builder's type parameter to the stored class. That match is
   * what lets ModelAssetManager cast the builder to PartBuilder<ModelPart> and pass it a part of
   * that class.
   */
  private final ModelPartType.PartBuilder<? extends ModelPart> constructor;

  // <<Constructor>> ==========================================================

  <Form extends ModelPart> ModelPartType(
      final Class<Form> type, final ModelPartType.PartBuilder<Form> constructor
  ) {
    this.type = type;
    this.constructor = constructor;
  }

  // <<Accessors>> ============================================================

  public PartBuilder<? extends ModelPart> getConstructor() {
    return constructor;
  }

  public Class<? extends ModelPart> getType() { return type; }

  @FunctionalInterface
  public interface PartBuilder<Form extends ModelPart> {
      void build(Form form, ModelBuilder modelBuilder);
  }
}
