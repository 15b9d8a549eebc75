/*
 * Lays out three labels, which share a copy of the given font, centred horizontally on the
 * midpoints of three extents from a DimensionDisplay. Texts take a common unit suffix, one tween
 * value sets all three scales, and remove disposes only the copied font.
 */
package app.dimension2;

import app.dimension.DimensionDisplay;
import font.Font;
import app.geometry.Form;
import app.math.vector.Vector32;
import app.render4.Spatial;
import app.geometry.Rect2;
import collection.InnerArray;
import render.effect.Effect;
import render.effect.PostProcessEffect;

public final class LabelRow extends LabelGroup {
    public final Font matrix;
    public final LabelObj[] labels;

    public LabelRow(final Font model) {
        // All three labels use this copy, and remove disposes the copy rather than the caller's
        // font.
        matrix = model.cpy();
        labels = new LabelObj[3];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new LabelObj(this, matrix);
        }
    }

    @Override
    public void setTexts(String first, String second, String third, String unit) {
        labels[0].setText(first + unit);
        labels[1].setText(second + unit);
        labels[2].setText(third + unit);
    }

    @Override
    public void layout(final Spatial spatial, final DimensionDisplay dimensionDisplay) {
        final InnerArray<Form.Extent> rectangles = dimensionDisplay.getRenderables(spatial);
        // A non-empty list is expected to hold at least three extents, in label order.
        if (!rectangles.isEmpty()) {
            placeLabel(spatial, rectangles.get(0), 0);
            placeLabel(spatial, rectangles.get(1), 1);
            placeLabel(spatial, rectangles.get(2), 2);
        }
    }

    public void placeLabel(
            final Spatial spatial,
            final Form.Extent rect,
            int localToGlobal
    ) {
        if (rect != null) {
            rect.min.mulMat(getMatrix());
            rect.max.mulMat(getMatrix());
            // SCRATCH is shared by every LabelRow, so its contents are valid only until the next
            // call.
            final Vector32 target = SCRATCH;
            target.cpy(rect.min);
            final Vector32 size = new Vector32(rect.max);
            size.subtractVec(rect.min);
            size.scale(0.5f);
            // min + (max - min) / 2 is the midpoint: min (0, 0, 0) and max (4, 2, 0) give a half
            // size of (2, 1, 0) and a target of (2, 1, 0).
            target.add(size);
            final Vector32 screen = spatial.translated(
                    target
            );
            // The label's width sets the left edge: with screen.x at 100 and a width of 30, the
            // label starts at x = 85.
            final Rect2 labelBound = labels[localToGlobal].getBounds();
            // Center the label horizontally on the edge midpoint
            ((Effect) labels[localToGlobal].getComponent(PostProcessEffect.typeId)).setPosition(
                    screen.x - labelBound.width * 0.5f,
                    screen.y
            );
        }
    }

    @Override
    public void applyValues(float[] values) {
        // The single value sets every label's scale; readValues reads back the first one only.
        labels[0].label.scale = values[0];
        labels[1].label.scale = values[0];
        labels[2].label.scale = values[0];
    }

    @Override
    public void readValues(float[] values) {
        values[0] = labels[0].label.scale;
    }

    @Override
    public void remove() {
        super.remove();
        matrix.dispose();
    }

    /**
     * Static scratch vector used by placeLabel; its value does not survive between calls.
     */
    public static final Vector32 SCRATCH = new Vector32(0f, 0f, 0f);

}
