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
    MESH_BOX_COLLISION
}
