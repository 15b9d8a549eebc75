package physics;

import app.math.vector.Vector22;
import ecs.Entity;

/**
 * An entity whose 2D overlay follows the scene's viewport: while the scene plays it is given the
 * viewport size.
 */
public interface PhysicEntity extends Entity {
    void setViewport(Vector22 size);
}
