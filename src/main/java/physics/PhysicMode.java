package physics;

/**
 * How an object takes part in collisions: not at all, by its bounding box, or by its hull. The
 * accessory, module and mesh box modes collide by their oriented box as well.
 */
public enum PhysicMode {
    NO_PHYSIC,
    BOX_COLLISION,
    HULL_COLLISION,
    ACCESSORY_BOX_COLLISION,
    MODULE_BOX_COLLISION,
    MESH_BOX_COLLISION;

    /** Whether the object takes part in intersections through a shape at all. */
    public boolean isUseShape() {
        return this != NO_PHYSIC;
    }

    /** Whether that shape is the mesh itself (its hull) rather than a box. */
    public boolean isUseMeshAsShape() {
        return this == HULL_COLLISION;
    }
}
