/*
 * Polygon actor that PageController.createActor builds; createStyle returns a new DefaultPageStyle
 * on each call.
 */
package app.page;

import app.map.Overlay;
import app.polygon.PolygonActor;
import app.polygon.ScaleCalculator;
import app.undo.UndoManager;

/**
 * Actor that draws with the default page style.
 */
public final class PageStyleFactory extends PolygonActor {

  public PageStyleFactory(UndoManager manager, ScaleCalculator calculator) {
    super(manager, calculator);
  }

  @Override
  public Overlay createStyle() {
    return new DefaultPageStyle();
  }
}
