package physics;

/**
 * How an object takes part in collisions: not at all, by its bounding box, or by its hull.
 */
public enum PhysicMode {
    NO_PHYSIC,
    BOX_COLLISION,
    HULL_COLLISION
}
