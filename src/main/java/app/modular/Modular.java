package app.modular;

import app.scene5.TransparentFurniture;

/**
 * A furniture made of modules. Pieces attached, shaded or rotated under one modular root are
 * gathered, and that root is rebuilt once after all of them changed.
 */
public interface Modular extends TransparentFurniture {
    Modular getModularRoot();

    void rebuild();

    @Override
    default TransparentFurniture getGroup() {
        return getModularRoot();
    }

    @Override
    default void refresh() {
        rebuild();
    }
}
