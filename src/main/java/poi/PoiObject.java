/*
 * Base class for points of interest attached to a 3D object. Each point registers a PointSystem
 * component when it is created. On each update it projects its world position to a screen
 * position, and it swaps its post-process render component when its state moves into or out of
 * focus. Subclasses supply the default style, and alpha and visibility feed into that component.
 * It never intersects rays and reports a box of fixed size oriented by up.
 */
package poi;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import ecs.EngineRegistry;
import render.effect.Effect;
import render.effect.PostProcessEffect;
import app.geometry.OrientedBox;
import intersection.IntersectionUtils;
import app.math.vector.Vector22;
import app.geometry2.Ray2;
import app.render.BasePointRender;
import app.scene4.Furniture2;
import app.math.vector.Vector32;
import linear.MathVector;
import app.render4.Spatial;

/**
 * Create & Manage a Point of Interest in the 3D world.
 */
public abstract class PoiObject extends SimpleObj {

  /**
   * These are the box extents used by getObjectBoundingBox.
   */
  public static final Vector32 DEFAULT_SIZE = new Vector32(10, 10, 10);
  /**
   * Ortho 2D position of the POI.
   */
  public final Vector22 screenPosition = new Vector22(0, 0);
  /**
   * Previous POI state.
   */
  public PoiState previousState;

  /**
   * POI state.
   */
  public PoiState state;
  /**
   * Alpha of the POI.
   */
  public float alpha;
  /**
   * Is this POI visible ? default : true.
   */
  public boolean visible = true;
  /**
   * Starts as +Y; the subclasses overwrite it with their rotated Z axis.
   */
  public final Vector32 up = new Vector32(0, 1, 0);

  /**
   * Create a Poi attached to another 3D object.
   *
   * @param furniture object to attach the POI to.
   */
  public PoiObject(BasicObj furniture) {
    super(furniture);

    // Attaches the PointSystem component, keyed by PointSystemConfig, to this entity.
    EngineRegistry.buildEntity(this, new PointSystem.PointSystemConfig());
  }

  public void applyFocusStyle() {
    EngineRegistry.removeEngineComponent(this, PostProcessEffect.typeId);
    BasePointRender.Params postProcessParams = new BasePointRender.Params(PoiStyle.SELECTED, alpha);
    postProcessParams.setPoint(screenPosition.x, screenPosition.y);
    EngineRegistry.buildEntity(this, postProcessParams);
  }

  public abstract void applyDefaultStyle();

  /**
   * Set the POI transparency.
   */
  public void setAlpha(float decimalPercent) {
    // Alpha is stored even when no BasePointRender is attached, so the next style rebuild uses it.
    this.alpha = decimalPercent;
    Effect postProcessComponent = (Effect) getComponent(PostProcessEffect.typeId);
    if (postProcessComponent instanceof BasePointRender) {
      ((BasePointRender) postProcessComponent).alpha = decimalPercent;
    }
  }

  /**
   * previousState is recorded on every call. The style is rebuilt only when a render component
   * exists and the state actually changed: for example, POI_VISIBLE to POI_UNVISIBLE applies the
   * default style, and any change into POI_FOCUS applies the focus style.
   */
  public final void setState(PoiState newState) {
    previousState = state;
    state = newState;

    Effect postProcessComponent = (Effect) getComponent(PostProcessEffect.typeId);
    if (postProcessComponent != null && previousState != newState) {
      if (newState == PoiState.POI_FOCUS) {
        applyFocusStyle();
      } else {
        applyDefaultStyle();
      }
    }
  }

  @Override
  public final OrientedBox getObjectBoundingBox() {
    Vector32 center = new Vector32(getPosition());
    Vector32 yOffset = new Vector32(up);
    // The centre is moved along up by half of DEFAULT_SIZE.dot2(up), so the box sits on the point
    // rather than around it.
    center.add(yOffset.scale(DEFAULT_SIZE.dot2(up) / 2));
    Vector32 side = new Vector32(Vector32.UNIT_Y);
    // When up lies along Y, as in its starting value, this cross product is the zero vector.
    side.cross(up);
    return new OrientedBox(
      DEFAULT_SIZE,
      side,
      Vector32.UNIT_Y,
      up,
      center
    );
  }

  /**
   * Update Point position according to the camera perspective.
   */
  @Override
  public void update(Spatial spatial) {
    // Projection is skipped while the point is hidden or before a render component exists, so
    // screenPosition keeps its last value.
    final Effect postProcessComponent = (Effect) getComponent(PostProcessEffect.typeId);
    if (visible && postProcessComponent != null) {
      final Vector32 worldPosition = getWorldPosition();
      final Vector32 translation = spatial.project(
        worldPosition.x,
        worldPosition.y,
        worldPosition.z
      );
      screenPosition.x = translation.x;
      screenPosition.y = translation.y;
      postProcessComponent.setPosition(translation.x, translation.y);
    }
  }

  @Override
  public final Furniture2 getParent() {
    return (Furniture2) super.getParent();
  }

  @Override
  public final Furniture2 getRootParent() {
    return (Furniture2) super.getRootParent();
  }

  @Override
  public final IntersectionUtils.IntersectionResult intersect(Ray2 ray) {
    // Ray picking never hits a point of interest.
    return IntersectionUtils.IntersectionResult.NONE;
  }

  @Override
  public final boolean isARoom() {
    return false;
  }

  public enum PoiState {
    POI_VISIBLE,
    POI_FOCUS,
    POI_UNVISIBLE,
  }
}
