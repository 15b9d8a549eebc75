/*
 * Scale bar without a box of its own. createMesh hands back the owner's intersection world bounds
 * object itself, or null when the owner has no intersection component, and moveTo ignores the
 * point.
 */
package app.scalebar;

import app.function.ScaleBoundsTask;
import app.geometry.OrientedBox;
import app.math.vector.Vector32;
import ecs.Entity;
import intersection.IntersectionComponent;
import intersection.IntersectionFeature;

public final class PlainScaleBar extends ScaleBar {
    public PlainScaleBar(Entity owner, ScaleBoundsTask.ScaleState state) {
        super(owner, state);
    }

    @Override
    public OrientedBox createMesh() {

        final IntersectionComponent intersectionComponent = (IntersectionComponent)owner.getComponent(IntersectionFeature.TYPE_ID);

        return intersectionComponent != null ? intersectionComponent.worldBounds : null;
    }

    @Override
    public void moveTo(Vector32 pt) {

    }
}
