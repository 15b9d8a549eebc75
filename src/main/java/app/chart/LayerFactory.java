/*
 * Supplies the overlay style for a polygon actor. Kind 0 gets a new LineStyle, and any other kind
 * gets a new PaintTheme, built afresh on each createStyle call.
 */
package app.chart;

import app.map.Overlay;
import app.polygon.PolygonActor;
import app.polygon.ScaleCalculator;
import app.ui.presenters.PaintTheme;
import app.undo.UndoManager;

public final class LayerFactory extends PolygonActor {
    public final int kind;

    @Override
    public final Overlay createStyle() {
        switch (this.kind) {
            case 0: {
                return new LineStyle();
            }

            default: {
                return new PaintTheme();
            }
        }
    }

    /**
     * The kind is stored after the superclass constructor has run with the undo manager and scale
     * calculator.
     */
    public LayerFactory(UndoManager undo, ScaleCalculator scale, int kind) {
        super(undo, scale);
        this.kind = kind;
    }
}
