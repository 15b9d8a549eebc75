package app.modular;

import app.scene4.Furniture2;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

/**
 * A movable furniture loaded as the root of its modules.
 */
public class ModularFurniture extends Furniture2 implements Modular {

    public ModularFurniture(final Model3D model) {
        super(null, model);
    }

    @Override
    public Modular getModularRoot() {
        return this;
    }

    /**
     * Marks the boxes of every piece below this root stale, recomputes them bottom-up, then
     * recomputes the offset point from the new shade box.
     */
    @Override
    public void rebuild() {
        markDirty(this);
        getWorldBoundingBox();
        updateOffset();
    }

    static void markDirty(final Furniture2 furniture) {
        furniture.setBoundingBoxDirty();
        for (final BasicObj child : furniture.getComposedChildren()) {
            if (child instanceof Furniture2) {
                markDirty((Furniture2) child);
            }
        }
    }
}
