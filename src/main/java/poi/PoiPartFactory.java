/*
 * Engine factory whose kind picks the engine to build: 0 gives PointSystem, 1 SceneController, 2
 * SelectionRenderer, 3 ObjectCollection, 4 BackgroundPointCloud, 5 MaskRenderer, and any other
 * value SelectionSystem. PointSystem registers FIRST_FACTORY to obtain its systemId, so the
 * registry builds that engine through kind 0.
 */
package poi;

import ecs.Engine;
import ecs.EngineRegistry;

import app.selection4.MaskRenderer;
import app.scene.ObjectCollection;
import app.pointcloud.BackgroundPointCloud;
import app.selection5.SelectionSystem;
import app.visualization.scene.SceneController;
import app.visualization.scene.SelectionRenderer;

public final class PoiPartFactory implements EngineRegistry.EngineFactory {
  public static final PoiPartFactory FIRST_FACTORY = new PoiPartFactory(0);
  public static final PoiPartFactory SECOND_FACTORY = new PoiPartFactory(1);
  public static final PoiPartFactory THIRD_FACTORY = new PoiPartFactory(2);
  public static final PoiPartFactory FOURTH_FACTORY = new PoiPartFactory(3);
  public static final PoiPartFactory FIFTH_FACTORY = new PoiPartFactory(4);
  public static final PoiPartFactory SIXTH_FACTORY = new PoiPartFactory(5);
  public static final PoiPartFactory SEVENTH_FACTORY = new PoiPartFactory(6);
  public final int kind;

  @Override
  public Engine create(EngineRegistry registry) {
    switch (kind) {
      case 0:
        return PointSystem.create(registry);
      case 1:
        return SceneController.create(registry);
      case 2:
        return new SelectionRenderer(registry);
      case 3:
        return ObjectCollection.factory(registry);
      case 4:
        return new BackgroundPointCloud(registry);
      case 5:
        return new MaskRenderer(registry);
      default:
        // SEVENTH_FACTORY and any kind outside 0 to 5 all land here.
        return new SelectionSystem(registry);
    }
  }

  public PoiPartFactory(int kind) {
    this.kind = kind;
  }
}
