/*
 * Scale bar backed by its own optional box. createMesh returns a copy transformed by the owner's
 * world position, leaving the stored box untouched. moveTo sets the stored box's translation from
 * the point and refreshes its matrices. Without a box, createMesh returns null and moveTo does
 * nothing.
 */
package app.scalebar;

import app.function.ScaleBoundsTask;
import app.geometry.OrientedBox;
import app.math.vector.Vector32;
import app.scene.transform.TransformComponent;
import app.scene.transform.TransformEngine;
import ecs.Entity;

public final class LinkedScaleBar extends ScaleBar {
    public final OrientedBox mesh;

    public LinkedScaleBar(Entity owner, ScaleBoundsTask.ScaleState state, OrientedBox mesh) {
        super(owner, state);
        this.mesh = mesh;
    }

    @Override
    public OrientedBox createMesh() {

        if(mesh != null) {
            // Expects the owner to carry a transform component whenever a box is present.
            final TransformComponent transformComponent = (TransformComponent)owner.getComponent(TransformEngine.componentId);

            final OrientedBox mesh = this.mesh.copy();

            mesh.transformBy(transformComponent.worldPosition);

            return mesh;
        }

        return null;
    }

    @Override
    public void moveTo(Vector32 pt) {
        if(mesh != null) {
            mesh.translation.cpy(pt);
            mesh.updateMatrices();
        }
    }
}
