/*
 * Factory that maps a small integer code to one engine type, so a single class can be registered
 * with EngineRegistry for nine engines. Each KIND_n constant is a shared factory for one code.
 * create builds a new engine from that code on every call.
 */
package app.component;

import app.cache.ResourceModule;
import app.function.ScaleBoundsTask;
import app.render2.RenderState;
import app.render3d.EnvironmentProgram;
import app.selection4.HighlightRenderer;
import app.selection4.OcclusionRenderer;
import ecs.Engine;
import ecs.EngineRegistry;
import providers.DefaultShaderProvider;
import scene.SceneComponent;

public final class ComponentFactory2 implements EngineRegistry.EngineFactory {
  /**
   * The constants cover codes 0 to 8; code 8, and any value without its own case, produces a
   * ResourceModule.
   */
  public static final ComponentFactory2 KIND_0 = new ComponentFactory2(0);
  public static final ComponentFactory2 KIND_1 = new ComponentFactory2(1);
  public static final ComponentFactory2 KIND_2 = new ComponentFactory2(2);
  public static final ComponentFactory2 KIND_3 = new ComponentFactory2(3);
  public static final ComponentFactory2 KIND_4 = new ComponentFactory2(4);
  public static final ComponentFactory2 KIND_5 = new ComponentFactory2(5);
  public static final ComponentFactory2 KIND_6 = new ComponentFactory2(6);
  public static final ComponentFactory2 KIND_7 = new ComponentFactory2(7);
  public static final ComponentFactory2 KIND_8 = new ComponentFactory2(8);
  public final int kind;

  public ComponentFactory2(int kind) {

    this.kind = kind;
  }

  @Override
  public final Engine create(EngineRegistry entity) {
    switch (kind) {
      case 1:
        return new RenderState(entity);
      case 2:
        return new SceneComponent(entity);
      case 3:
        // Codes 0 and 3 go through static factory methods, while the other codes are constructed
        // directly, some receiving the registry.
        return ScaleBoundsTask.createInstance(entity);
      case 4:
        return new DefaultShaderProvider();
      case 5:
        return new EnvironmentProgram();
      case 6:
        return new HighlightRenderer(entity);
      case 7:
        return new OcclusionRenderer(entity);
      case 0:
        // TweenSystem registers KIND_0 when its class loads, so code 0 is its engine.
        return TweenSystem.createInstance(entity);
      default:
        return new ResourceModule();
    }
  }
}
