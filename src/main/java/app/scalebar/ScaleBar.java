/*
 * Base component for scale bars on an entity. The constructor fills a fresh scale state from the
 * given one field by field and derives position from it, while subclasses supply the box through
 * createMesh and moveTo. It reports ScaleBoundsTask.TYPE_ID as its component id, and its lifecycle
 * methods do nothing.
 */
package app.scalebar;

import app.function.ScaleBoundsTask;
import app.geometry.OrientedBox;
import app.math.vector.Vector32;
import ecs.Component2;
import ecs.Entity;
import java.util.Objects;

public abstract class ScaleBar implements Component2 {

    public final ScaleBoundsTask.ScaleState config;
    public final Vector32 position;
    public final Entity owner;

    public ScaleBar(Entity owner, ScaleBoundsTask.ScaleState state) {
        this.owner = owner;

        // A null state throws NullPointerException here before any field is read.
        Objects.requireNonNull(state);
        final ScaleBoundsTask.ScaleState copy = new ScaleBoundsTask.ScaleState();
        copy.min.cpy(state.min);
        copy.max.cpy(state.max);
        copy.size.cpy(state.size);
        copy.enabled = state.enabled;
        copy.unit = state.unit;
        config = copy;

        // position is max minus min minus size: min (0,0,0), max (10,4,2) and size (2,2,2) give
        // (8,2,0).
        final Vector32 position = new Vector32(state.max);
        final Vector32 min = new Vector32(state.min);
        position.subtract(min.x, min.y, min.z);
        position.subtractVec(state.size);

        this.position = position;
    }

    /**
     * Builds from config.min, not from position.
     */
    public final Vector32 copyPosition() {
        return new Vector32(new Vector32(config.min));
    }

    public final boolean hasInfinite(Vector32 v) {
        return Float.isInfinite(v.x) || Float.isInfinite(v.y) || Float.isInfinite(v.z);
    }

    public abstract OrientedBox createMesh();

    public abstract void moveTo(Vector32 pt);

    @Override
    public final void dispose() {}

    @Override
    public final int getComponentId() { return ScaleBoundsTask.TYPE_ID; }

    @Override
    public final void activate() {

    }

    @Override
    public final void deactivate() {

    }

    public enum DistanceUnit {

        METRIC_CM(10.0f, "cm"),
        METRIC_M(1000.0f, "m"),
        IMPERIAL_INCHES(25.4f, "\""),
        IMPERIAL_FEET(304.8f, "ft"),
        REBEL(3275, "LY");

        public final float
                conversionFromMm,
                conversionToMm;

        public final String symbol;

        /**
         * The argument is millimetres per unit, and its reciprocal converts from millimetres:
         * METRIC_CM gives 10 and 0.1.
         */
        DistanceUnit(float millimetres, String symbol) {
            conversionToMm = millimetres;
            conversionFromMm = 1f / conversionToMm;
            this.symbol = symbol;
        }
    }
}
