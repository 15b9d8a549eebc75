/*
 * Renders occluder representations into the stencil buffer each frame, then, when an occlusion map
 * is set, draws a quad with the occlusion shader using that map. The constructor builds the quad
 * as a static-mesh entity spanning -1 to 1 on x and y, with its representation disabled.
 * OcclusionAttachment adds its representation to the occluder array or removes it as the
 * attachment activates or deactivates. Unlike the highlight and mask passes, update runs even with
 * no occluders and leaves the shared blend flag false.
 */
package app.selection4;

import app.asset2.AssetGroup;
import app.component.ComponentFactory2;
import shape.Quad;
import app.math.vector.Vector32;
import app.util.Alphabet;
import pipeline.RenderPipeline;
import app.render.pipeline.ShaderSceneRenderer;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import app.render4.Spatial;
import app.selection5.SelectionConfig;
import texture.Texture2;
import collection.InnerArray;
import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;
import ecs.HierarchicalEngine;
import ecs.SimpleEntity;
import provider.StaticMeshProvider;

public final class OcclusionRenderer
    extends EnvironmentProgram.EnvironmentSystem {

  public static final RenderPipeline.RenderInfo occlusionShader;
  public static final int occlusionTypeId;

  /**
   * Iterated by index in update, so the order of activation is the drawing order.
   */
  public final InnerArray<Representation3D> occluders;
  public final SimpleEntity quad;
  public final ShaderSceneRenderer.ShaderParams occlusionMaterial;
  /**
   * Set from outside; while null, update draws only the stencil pass and skips the quad.
   */
  public Texture2 occlusionMap;

  static {
    occlusionTypeId = EngineRegistry.register(ComponentFactory2.KIND_7);
    occlusionShader = new RenderPipeline.RenderInfo(RenderPipeline.ShaderType.SELECTION_SHADER);
  }



  public OcclusionRenderer(EngineRegistry context) {
    this.occluders = new InnerArray<>();
    var quadGeometry = new Quad();
    // Depth testing is off for the quad, so scene depth does not clip it.
    quadGeometry.depthTest = false;
    // Quad corners span -1..1 on x and y
    quadGeometry.corners[0] = new Vector32(1f, 1f, 0f);
    quadGeometry.corners[1] = new Vector32(-1f, 1f, 0f);
    quadGeometry.corners[2] = new Vector32(-1f, -1f, 0f);
    quadGeometry.corners[3] = new Vector32(1f, -1f, 0f);
    var quad = new AssetGroup(Alphabet.of("Quad"), quadGeometry);
    var entity = EngineRegistry.createEntity(new StaticMeshProvider(quad));
    ((Representation3D) entity.getComponent(EnvironmentProgram.stencilKey)).enabled = false;
    this.quad = (SimpleEntity) entity;
    this.occlusionMaterial =
        new ShaderSceneRenderer.ShaderParams(ShaderSceneRenderer.ShaderType.OCCLUSION_SHADER);
  }

  public static InnerArray occludersOf(OcclusionRenderer renderer) {
    return renderer.occluders;
  }

  public static final class OcclusionAttachment
      extends HierarchicalEngine.ChildComponent<Representation3D, OcclusionRenderer>
  {
    @Override
    public final int getComponentId() { return occlusionTypeId; }

    @Override
    public final void deactivate() {
      occludersOf(parent).remove(component);
    }

    @Override
    public final void activate() {
      // The contains check keeps each occluder listed once, however often it is activated.
      if (!occludersOf(parent).contains(component))
        occludersOf(parent).add(component);
    }

    @Override public final void dispose() { deactivate(); }

    public OcclusionAttachment(
        OcclusionRenderer maskParent,
        Representation3D component
    ) { super(maskParent,component); }
  }

  @Override
  public final void preUpdate(Spatial context) { }

  @Override
  public final void update(Spatial context) {
    SelectionConfig.currentGroup.value =  SelectionConfig.SelectionGroup.SELECTION_GROUP_1;
    // The blend flag is set false and, unlike in the other selection passes, not restored.
    SelectionConfig.blendFlag.value = false;
    renderContext.begin(context);
        renderContext.disableDepthTest();
        renderContext.enableDepthTest();
        renderContext.enableStencilTest();
        // With colour writes off, occluders mark only the stencil buffer and draw no colour.
        renderContext.setColorMask(false,false,false,false);
        InnerArray<Representation3D> occluders = this.occluders;
        // Reads the backing array only up to size, so slots past size are never touched.
        for (int i = 0; i < occluders.size; i++) {
          Representation3D occluder = (Representation3D) occluders.elements[i];
          renderContext.render(occluder.scene, occlusionShader);
        }
    renderContext.endPass();
    if (occlusionMap != null) {
      effectsRenderer.beginFrame(context);
          // The map is handed to the material on every draw, so replacing occlusionMap takes
          // effect on the next update.
          occlusionMaterial.data = occlusionMap;
          var quadPart = (Representation3D) quad.getComponent(EnvironmentProgram.stencilKey);
          effectsRenderer.renderNode(quadPart.scene, occlusionMaterial);
      effectsRenderer.endFrame();
    }
    // The stencil op is reset to keep and stencil testing turned off before end, and colour writes
    // are restored after it, so later systems start from default state.
    renderContext.setStencilOpKeep();
    renderContext.disableStencilTest();
    renderContext.end();
    renderContext.setColorMask(true,true,true,true);
  }

  @Override
  public final void dispose() { }

  @Override
  public final int getComponentType() { return occlusionTypeId; }

  @Override
  public Component2 createComponent(
      Entity entity, Engine.EngineKey contextTag
  ) {
    Representation3D component =
        (Representation3D) entity.getComponent(EnvironmentProgram.stencilKey);
    return new OcclusionAttachment(
        this,component
    );
  }
}
