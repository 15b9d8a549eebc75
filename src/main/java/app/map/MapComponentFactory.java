/*
 * Supplies the two per-image parts that MapScreen.loadTexture installs: the polygon actor and the
 * pointer handler, both sharing the stage's UndoManager and ScaleCalculator.
 */
package app.map;

import app.polygon.PointerHandler;
import app.polygon.PolygonActor;
import app.polygon.ScaleCalculator;
import app.polygon.SpringTracker;
import app.undo.UndoManager;

public interface MapComponentFactory{
    public PolygonActor createActor(UndoManager points,ScaleCalculator viewState);

    public PointerHandler createHandler(UndoManager points,
                                     ScaleCalculator viewState,
                                     SpringTracker cameraController);
}
