/*
 * An information point of interest. Its name is "InfoPoint_" followed by the info id, it is placed
 * by the info's rotation and position, and its default style is always PoiStyle.INFO.
 */
package poi;

import ecs.EngineRegistry;
import render.effect.PostProcessEffect;
import app.math.quaternion.Quaternion2;
import math.Matrix42;
import app.model.PointOfInterest;
import app.render.BasePointRender;
import app.scene4.Furniture2;
import app.math.vector.Vector32;
import app.scene.transform.TransformComponent;
import app.scene.transform.TransformEngine;

public final class InfoPoint extends PoiObject {

  public InfoPoint(PointOfInterest info, Furniture2 parent) {
    super(parent);
    setName("InfoPoint_" + (String) info.id);

    // The style is built before the transform, with alpha still 0 and screen position (0, 0),
    // until setAlpha and update run.
    applyDefaultStyle();
    final TransformComponent transform = (TransformComponent) getComponent(TransformEngine.componentId);
    transform.translate(new Matrix42(
      (Quaternion2) info.rotation,
      (Vector32) info.position
    ));

    final Vector32 tempUp = new Vector32(Vector32.UNIT_Z);
    final Quaternion2 rotation = new Quaternion2(getRotation());
    // Up is UNIT_Z turned by the point's rotation, as in ConfigPoint.alignToRotation.
    tempUp.mulByMatrix4(rotation);
    tempUp.nor();
    up.cpy(tempUp);
  }

  /**
   * There is no focus override, so focus uses the SELECTED style from PoiObject.
   */
  @Override
  public void applyDefaultStyle() {
    EngineRegistry.removeEngineComponent(this, PostProcessEffect.typeId);
    BasePointRender.Params postProcessParams = new BasePointRender.Params(PoiStyle.INFO, alpha);
    postProcessParams.setPoint(screenPosition.x, screenPosition.y);
    EngineRegistry.buildEntity(this, postProcessParams);
  }
}
