/*
 * Keeps a set of representations whose masks are active and stamps them into the stencil buffer
 * each frame. MaskAttachment adds its representation to the set on activate and removes it on
 * deactivate or dispose, so the set mirrors the active attachments. update follows the same pass
 * setup as the selection highlight, but sets the stencil function first and skips disabled
 * representations.
 */
package app.selection4;

import pipeline.RenderFlags;
import pipeline.RenderPipeline;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import app.render4.Spatial;
import app.selection5.SelectionConfig;
import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;
import ecs.HierarchicalEngine;
import poi.PoiPartFactory;
import scene.node.Node2;

import java.util.Collection;
import java.util.HashSet;

public final class MaskRenderer
    extends EnvironmentProgram.EnvironmentSystem {

  public static final RenderPipeline.RenderInfo maskShader;
  public static final int maskTypeId;

  public final HashSet<Representation3D> selected;

  static {
    maskTypeId = EngineRegistry.register(PoiPartFactory.SIXTH_FACTORY);
    maskShader = new RenderPipeline.RenderInfo(RenderPipeline.ShaderType.SELECTION_SHADER);
  }

  public static final class MaskAttachment
      extends HierarchicalEngine.ChildComponent<Representation3D, MaskRenderer>
  { /// Supports enabling the mask.
    @Override
    public final int getComponentId() { return maskTypeId; }

    @Override
    public final void deactivate() {
      // Removing an absent object leaves the set unchanged, so deactivate can run more than once.
      selectedOf(parent).remove(component);
    }

    @Override
    public final void activate() {
      // The contains check keeps repeated activation from adding the same representation twice.
      if (!selectedOf(parent).contains(component))
        selectedOf(parent).add(component);
    }

    @Override
    public final void dispose() { deactivate(); }

    public MaskAttachment(
        MaskRenderer maskParent,
        Representation3D component
    ) { super(maskParent,component); }
  }

  public MaskRenderer(EngineRegistry context) {
    this.selected = new HashSet<>();
  }

  public static Collection selectedOf(MaskRenderer renderer) {
    return renderer.selected;
  }

  @Override
  public final void preUpdate(Spatial context) { }

  @Override
  public final void update(Spatial context) {
    // An empty set returns before touching the blend flag or the render context.
    if (selected.isEmpty()) { return; }
    SelectionConfig.currentGroup.value =  SelectionConfig.SelectionGroup.SELECTION_GROUP_1;
    RenderFlags flags =  SelectionConfig.blendFlag;
    // The shared blend flag is forced off only while the state is set up, and restored before
    // drawing.
    Boolean blending = (Boolean) flags.value;
    flags.value = Boolean.FALSE;

    renderContext.begin(context);
    renderContext.enableStencilTest();
    // The stencil function is set with 0 and 1 before colour writes go off and the replace op is
    // chosen.
    renderContext.setStencilFunc(0,1);
    renderContext.setColorMask(false,false,false,false);
    renderContext.disableDepthTest();
    renderContext.setStencilOpReplace();
    renderContext.enableDepthTest();
    flags.value = blending;
    /// Renders the selection pass shader on all enabled selected objects
    for (Representation3D object : selected) {
      // Disabled representations stay in the set but are skipped this frame, so enabling them
      // again needs no reactivation.
      if (!object.enabled) { continue; }
      Node2 transform = object.scene;
      renderContext.render(transform,maskShader);
    }
    renderContext.endPass();
    // Colour writes come back on after endPass so later passes draw colour again.
    renderContext.setColorMask(true,true,true,true);
    renderContext.end();
  }

  @Override
  public final void dispose() { }

  @Override
  public final int getComponentType() { return maskTypeId; }

  @Override
  public Component2 createComponent(
      Entity entity,
      Engine.EngineKey contextTag
  ) {
    Representation3D component =
        (Representation3D) entity.getComponent(EnvironmentProgram.stencilKey);
    return new MaskAttachment(this,component);
  }
}
