/*
 * Draws a stencil-only selection pass for the 3D representations held in its selected set. The
 * static block reserves a stencil key, builds the selection shader info for it and registers the
 * component type. createComponent attaches a HighlightAttachment to an entity's representation,
 * and the attachment assigns or releases that key on the representation's shader key as it is
 * activated, deactivated or disposed. Each update writes the selected objects into the stencil
 * buffer with colour writes off.
 */
package app.selection4;

import app.component.ComponentFactory2;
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

import java.util.Collection;
import java.util.HashSet;

public final class HighlightRenderer
    extends EnvironmentProgram.EnvironmentSystem {

  public static final int selectionTypeId, selectionPassId;
  public static final RenderPipeline.RenderInfo selectionShader;

  static {
    // The key must be taken before the shader info is built, since the info is constructed with
    // it.
    selectionPassId = EnvironmentProgram.nextStencilKey();
    selectionShader =
        new RenderPipeline.RenderInfo(RenderPipeline.ShaderType.SELECTION_SHADER,selectionPassId);
    selectionTypeId = EngineRegistry.register(ComponentFactory2.KIND_6);
  }

  public final HashSet<Representation3D> selected;

  public HighlightRenderer(EngineRegistry context) {
    this.selected = new HashSet<>();
    selectionShader.assign(selectionPassId,0);
  }

  public static Collection selectedOf(HighlightRenderer renderer) {
    return renderer.selected;
  }

  public static final class HighlightAttachment
      extends HierarchicalEngine.ChildComponent<Representation3D, HighlightRenderer> {

    @Override
    public final int getComponentId() { return selectionTypeId; }

    public final void removeSelection() {
      // Releases with 0 only when the object was actually in the set.
      if (selectedOf(parent).remove(component))
        component.sceneShaderKey.release(selectionPassId,0);
    }

    @Override
    public final void deactivate() {
      // Objects still in the selected set keep their key; only unselected ones release it.
      if (!selectedOf(parent).contains(component))
        component.sceneShaderKey.release(selectionPassId,selectionPassId);
    }

    @Override
    public final void activate() {
      // Objects already in the selected set are skipped, so activation assigns the key only to
      // unselected ones.
      if (!selectedOf(parent).contains(component))
        component.sceneShaderKey.assign(selectionPassId,selectionPassId);
    }

    @Override
    public final void dispose() {
      // Removing first means deactivate then sees the object as unselected and releases its key as
      // well.
      removeSelection();
      deactivate();
    }

    public HighlightAttachment(
        HighlightRenderer highlighter,
        Representation3D component
    ) { super(highlighter,component); }
  }

  @Override
  public Component2 createComponent(
      Entity entity,
      Engine.EngineKey contextTag
  ) {
    Representation3D component =
        (Representation3D) entity.getComponent(EnvironmentProgram.stencilKey);
    return new HighlightAttachment(this,component);
  }

  @Override
  public final void preUpdate(Spatial context) { }

  @Override
  public final void update(Spatial context) {
    // With nothing selected, the method returns before touching the blend flag or the render
    // context.
    if (selected.isEmpty()) { return; }
    SelectionConfig.currentGroup.value =  SelectionConfig.SelectionGroup.SELECTION_GROUP_1;
    RenderFlags flags =  SelectionConfig.blendFlag;
    // The shared blend flag is saved, forced off while the pass state is set up, and restored
    // before the objects are drawn.
    Boolean blending = (Boolean) flags.value;
    flags.value = Boolean.FALSE;

    renderContext.begin(context);
    renderContext.enableStencilTest();
    // Colour writes are off, so the pass only marks the stencil buffer; depth testing is switched
    // off and back on around choosing the replace stencil op.
    renderContext.setColorMask(false,false,false,false);
    renderContext.disableDepthTest();
    renderContext.setStencilOpReplace();
    renderContext.enableDepthTest();
    flags.value = blending;
    /// Renders the selection pass shader on all selected objects
    for (Representation3D object : selected)
      renderContext.render(object.scene,selectionShader);
    renderContext.endPass();
    // Colour writes are re-enabled after endPass so later systems draw normally.
    renderContext.setColorMask(true,true,true,true);
    renderContext.end();
  }

  @Override
  public final void dispose() { }

  @Override
  public final int getComponentType() { return selectionTypeId; }
}
