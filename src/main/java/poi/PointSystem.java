/*
 * An engine that gives each point-of-interest entity a PointSystemInstance component with no
 * behaviour; it depends on the transform and post-process components. Its id comes from
 * registering PoiPartFactory.FIRST_FACTORY during class initialisation. PointSystemConfig carries
 * that id as the key that PoiObject passes to buildEntity.
 */
package poi;

import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;

import render.effect.PostProcessEffect;
import app.scene.transform.TransformEngine;

public final class PointSystem extends Engine {

  public static final int systemId = EngineRegistry.register(PoiPartFactory.FIRST_FACTORY);
  public static final int[] dependencyIds = {
    TransformEngine.componentId,
    PostProcessEffect.typeId
  };

  @Override
  public int getComponentType() {
    return systemId;
  }

  @Override
  public int[] getDependencies() {
    return dependencyIds;
  }

  @Override
  public Component2 createComponent(Entity context, EngineKey key) {
    // A key of another type throws ClassCastException here; the config holds nothing else that is
    // used.
    PointSystemConfig config = (PointSystemConfig) key;
    return new PointSystemInstance(context);
  }

  public static Engine create(EngineRegistry registry) {

    return PointSystem.newSystem(registry);
  }

  private static Engine newSystem(EngineRegistry registry) {
    return new PointSystem();
  }

  public static final class PointSystemConfig extends EngineKey {

    public PointSystemConfig() {
      super(systemId);
    }
  }

  /**
   * Holds only its entity, and its lifecycle methods do nothing.
   */
  public static final class PointSystemInstance implements Component2 {

    public final Entity context;

    @Override
    public int getComponentId() {
      return systemId;
    }

    @Override
    public void dispose() {
      // Nothing required.
    }

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }

    public PointSystemInstance(Entity entity) {
      context = entity;
    }
  }
}
