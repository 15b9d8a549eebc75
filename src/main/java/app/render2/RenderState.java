/*
 * Environment system registered under KIND_1 that creates no components. Constructing it sets up
 * the shared CameraSetup camera, and each preUpdate hands the inherited effectsRenderer to the
 * assigned view.
 */
package app.render2;

import app.component.ComponentFactory2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Component2;
import ecs.Entity;
import app.render3d.EnvironmentProgram;
import app.render4.Spatial;
import app.tracking.PointCloudRenderer;

public final class RenderState extends EnvironmentProgram.EnvironmentSystem {
  public static final int TYPE_ID = EngineRegistry.register(ComponentFactory2.KIND_1);
  public PointCloudRenderer dimensions;
  public RenderView view;

  public RenderState(EngineRegistry registry) {
    CameraSetup.setupCamera();
  }

  @Override
  public final int getComponentType() {
    return TYPE_ID;
  }

  @Override
  public Component2 createComponent(Entity entity, Engine.EngineKey key) {
    // Returns null for every entity.
    return null;
  }

  @Override
  public final void update(Spatial spatial) {

  }

  @Override
  public final void preUpdate(Spatial spatial) {
    // Nothing in this class assigns view, so it must be set before the first preUpdate call.
    view.onRender(effectsRenderer);
  }
}
