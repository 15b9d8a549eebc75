/*
 * A typed value tied to a MaterialUsage source that can be read, set, and linked to another
 * property of the same data type.
 */
package scene.node;

import material.MaterialUsage;
import texture.Texture2;

public interface Property<Data> {

    /**
     * Placement exposes a Texture2 shape and can be moved by an x and y offset.
     */
    public static interface Placement{
        Texture2 getShape();
        void translate(final float x, final float y);
    }

    MaterialUsage getSource();

    void link(Property<Data> link);

    Data getValue();
    void setValue(final Data data);

}
