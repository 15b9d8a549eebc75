package app.modular;

import app.furniture.link.LinkResolver;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

/**
 * Movable accessories. An attached one belongs to the modular furniture it is linked to; a free
 * one is rebuilt on its own, or under the root it is given.
 */
public final class ModularAccessory {

    private ModularAccessory() {
    }

    private static void rebuildPiece(final Furniture2 piece) {
        ModularFurniture.markDirty(piece);
        piece.getWorldBoundingBox();
        piece.updateOffset();
    }

    /**
     * A movable accessory whose base is modular: rebuilding it rebuilds that base's root.
     */
    public static final class Attached extends Model3DObj implements Modular {

        public Attached(final Model3D model) throws LinkResolver {
            super(model);
        }

        @Override
        public Modular getModularRoot() {
            return ((Modular) getParent()).getModularRoot();
        }

        @Override
        public void rebuild() {
            getModularRoot().rebuild();
        }
    }

    /**
     * A movable accessory on a non-modular base. Without a root it is its own root.
     */
    public static final class Free extends Model3DObj implements Modular {
        private final Modular root;

        public Free(final Model3D model, final Modular root) throws LinkResolver {
            super(model);
            this.root = root;
        }

        @Override
        public Modular getModularRoot() {
            return root != null ? root : this;
        }

        @Override
        public void rebuild() {
            rebuildPiece(this);
            if (root != null) {
                root.rebuild();
            }
        }
    }
}
