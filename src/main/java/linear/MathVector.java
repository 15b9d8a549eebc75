package linear;

/**
 * Base of the float vectors: squared length, squared distance and uniform scaling.
 *
 * @param <C> self-type for method chaining
 */
public abstract class MathVector<C extends MathVector<C>> {

    public abstract float len2();

    public abstract float dst2(C other);

    public abstract C scl(float scalar);
}
