package com.talrerel.quadenix.core.model.utils.parts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A turn of shades: the new rotation offset, and the materials (of which parents) it applies to. */
public class ShadeRotationData implements Serializable {
    /** A material to turn; a null material stands for every material of the parent. */
    public static class ShadeRotationTarget implements Serializable {
        public final String material;
        public final long parentId;

        public ShadeRotationTarget(final String material, final long parentId) {
            this.material = material;
            this.parentId = parentId;
        }
    }

    public float newRotationOffset;
    public final List<ShadeRotationTarget> rotations = new ArrayList<>();
}
