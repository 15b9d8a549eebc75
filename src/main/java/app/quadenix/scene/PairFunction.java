/*
 * Maps each Vector32 element using a fixed start and end vector: mode 0 calls
 * DimensionView.projectOntoAxis with start, end and the element, and every other mode builds a ray
 * from the same three vectors through IntersectionComponent.createRayFromPoses.
 */
package app.quadenix.scene;

import app.iterable.Mappable;
import app.math.vector.Vector32;

import intersection.IntersectionComponent;

public final class PairFunction implements Mappable.Mapper {
    public final int mode;
    public final Vector32 start;
    public final Vector32 end;

    public PairFunction(final Vector32 start, final Vector32 end, final int mode) {
        this.mode = mode;
        this.start = start;
        this.end = end;
    }

    @Override
    public final Object apply(final Object o) {
        switch (this.mode) {
            case 0: {
                return DimensionView.projectOntoAxis(this.start, this.end, (Vector32) o);
            }
            // Every mode other than 0, negative values included, takes this branch.
            default: {
                return IntersectionComponent.createRayFromPoses(this.start, this.end, (Vector32) o);
            }
        }
    }
}
