/*
 * Lets subclasses write a position into any vector type, either from their x, y and z or from
 * three matrix entries.
 */
package math;

import app.math.vector.VectorBase;

import app.math.quaternion.Quaternion2;

public abstract class Transformable <C extends Transformable>{

    /**
     * One static instance serves every subclass, so all callers share its state.
     */
    public final static Quaternion2 shared = new Quaternion2();

    public final <V extends VectorBase<V>> V transformOrigin(V v) {
        // Any subclass other than Matrix42 fails here with ClassCastException.
        Matrix42 base = (Matrix42) this;
        return v.set(base.values[12], base.values[13], base.values[14]);
    }

    /**
     *  将本对象的 {x,y,z} 写入 v
     * */
    public final <V extends VectorBase<V>> V transform(V v) {
        return v.set(getX(), getY(), getZ());
    }

    public abstract float getX();
    public abstract float getY();
    public abstract float getZ();
}
