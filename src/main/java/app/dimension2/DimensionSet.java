/*
 * Keeps three labels that share one font and colour, sets their texts with a unit suffix and
 * places each one beside an extent from a DimensionDisplay. layout finds a pivot from the
 * display's bounds centre, and placeLabel pushes each label outward from that pivot toward its
 * extent's midpoint. One tween value scales all three labels.
 */
package app.dimension2;

import graphics.Color2;
import app.dimension.DimensionDisplay;
import font.Font;
import app.geometry.Form;
import app.math.vector.Vector22;
import app.math.vector.Vector32;
import app.render4.Spatial;
import app.geometry.Rect2;
import collection.InnerArray;
import render.effect.Effect;
import render.effect.PostProcessEffect;

public final class DimensionSet extends LabelGroup {
    public final Font model;
    public final LabelObj firstLabel;
    public final LabelObj secondLabel;
    public final LabelObj thirdLabel;

    /**
     * Each label is parented to this group, starts at scale 1 and takes the same colour; the
     * LabelObj constructor also registers it as an entity.
     */
    public DimensionSet(final Font model, final Color2 color2) {
        this.model = model;

        firstLabel = new LabelObj(this, model);
        firstLabel.label.scale = 1f;
        firstLabel.setColor(color2);
        secondLabel = new LabelObj(this, model);
        secondLabel.label.scale = 1f;
        secondLabel.setColor(color2);
        thirdLabel = new LabelObj(this, model);
        thirdLabel.label.scale = 1f;
        thirdLabel.setColor(color2);
    }

    @Override
    public void setTexts(String first, String second, String third, String unit) {
        // The unit is appended with no separator, so "12" and "mm" give "12mm".
        firstLabel.setText(first + unit);
        secondLabel.setText(second + unit);
        thirdLabel.setText(third + unit);
    }

    @Override
    public void layout(final Spatial spatial, final DimensionDisplay dimensionDisplay) {
        // The display bounds' centre, passed through the spatial, is the pivot; only its x and y
        // are kept for the 2D offset direction.
        final Vector32 pivot = spatial.translated(
                dimensionDisplay.getBounds().getCenter()
        );
        final Vector22 middle = new Vector22(
                pivot.x,
                pivot.y
        );
        final InnerArray<Form.Extent> rectangles = dimensionDisplay.getRenderables(spatial);
        // A non-empty list is expected to hold at least three extents, taken in order for the
        // first, second and third label.
        if (!rectangles.isEmpty()) {
            placeLabel(spatial, middle, rectangles.get(0), firstLabel);
            placeLabel(spatial, middle, rectangles.get(1), secondLabel);
            placeLabel(spatial, middle, rectangles.get(2), thirdLabel);
        }
    }

    public void placeLabel(
            final Spatial spatial,
            final Vector22 middle,
            final Form.Extent rect,
            final LabelObj label
    ) {
        if (rect != null) {
            // The extent's corners are transformed in place by this group's matrix, so the
            // caller's extent is changed too.
            rect.min.mulMat(getMatrix());
            rect.max.mulMat(getMatrix());
            final Vector22 order = new Vector22(0f, 0f);
            final Vector32 target = new Vector32(0f, 0f, 0f);
            target.cpy(rect.min);
            target.add(rect.max);
            target.scale(0.5f);
            target.cpy(spatial.translated(target));
            final float xs = target.x;
            final float ys = target.y;
            final Rect2 labelBound = label.getBounds();
            labelBound.x = xs;
            labelBound.y = ys - labelBound.height;
            // Push the label 40 units away from the center, along the center-to-edge direction
            order.x = xs; order.y = ys;
            order.sub(middle);
            final float length = order.len();
            // When the midpoint coincides with the pivot the direction stays (0, 0), and the label
            // is placed right at the midpoint.
            if (length != 0f) {
                final float nx = order.x / length;
                final float ny = order.y / length;
                order.x = nx;
                order.y = ny;
            }
            order.scl(40f);
            // Leftward offsets also subtract the label width, so the label's right edge ends 40
            // units from the midpoint: with the midpoint at (90, 100), the pivot at (100, 100) and
            // a width of 30, order becomes (-70, 0) and the label starts at x = 20.
            final boolean left = order.dot(1f, 0f) < 0f;
            if (left) {
                final float removeWidth = order.x - labelBound.width;
                order.x = removeWidth;
            }
            final Effect comp = (Effect) label.getComponent(PostProcessEffect.typeId);
            comp.setPosition(xs + order.x, ys + order.y);
        }
    }

    @Override
    public void applyValues(float[] values) {
        // One scale value drives all three labels; readValues reports only the first label's
        // scale, which matches the others as long as scales are set here.
        firstLabel.label.scale = values[0];
        secondLabel.label.scale = values[0];
        thirdLabel.label.scale = values[0];
    }

    @Override
    public void readValues(float[] values) {
        values[0] = firstLabel.label.scale;
    }

    @Override
    public void remove() {
        super.remove();
        // Disposes the very font handed to the constructor, so that font belongs to this group
        // once passed in.
        model.dispose();
    }
}
