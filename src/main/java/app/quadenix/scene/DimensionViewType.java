/*
 * Maps each dimension view kind to a Factory supplied by other types; construct passes its three
 * arguments straight to that factory and returns the view it builds.
 */
package app.quadenix.scene;

import app.scene4.Furniture2;
import app.scene4.ObjectRule;
import app.render4.Spatial;
import app.visualization.scene.TextStyle;

public enum DimensionViewType {
  FURNITURE_DIMENSION(ObjectRule.IS_NAMED_GROUP),

  FURNITURE_DIMENSION_ROTATION(FactoryKind.SELECTION_VIEW),

  MODULAR_DIMENSION(ObjectRule.DEFAULT_FACTORY);

  /**
   * Fixed for each constant by the enum constructor.
   */
  private final Factory constructor;

  DimensionViewType(Factory constructor) {
    this.constructor = constructor;
  }

  public DimensionView construct(TextStyle context, Furniture2 part, Spatial transform) {
    return constructor.create(context, part, transform);
  }

  /** Creates the dimension view for a furniture part. */
  public interface Factory {
    DimensionView create(
        final TextStyle context, final Furniture2 part, final Spatial transform);
  }
}
