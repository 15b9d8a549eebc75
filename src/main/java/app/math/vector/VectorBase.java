package app.math.vector;

import linear.MathVector;

/**
 * Base class for 3D vectors that can be set from three components.
 *
 * @param <C> self-type for method chaining
 */
public abstract class VectorBase<C extends VectorBase<C>> extends MathVector<C> {

    /**
     * Sets all three components and returns this for chaining.
     */
    public abstract C set(float x, float y, float z);

}
