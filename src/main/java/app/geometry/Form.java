/*
 * Declares the contract for a shape that can simplify itself, test overlap and compute contacts
 * and projected extents against an OrientedBox or a ShapeGroup, and return copied, transformed or
 * translated versions of itself. The final methods matches and contactWith accept any Form and
 * route it to the box or sphere variant by its runtime class, so callers need not know the other
 * shape's type. Contact carries a single point, with NAN as the invalid result, and Extent carries
 * a min and a max vector.
 */
package app.geometry;

import app.math.vector.Vector32;
import math.Matrix42;

public abstract class Form<SimpleForm extends Bounds>
        implements Bounds {

    public abstract SimpleForm simplify();

    public abstract boolean          overlapsBox(OrientedBox box);
    public abstract boolean          overlapsSphere(ShapeGroup group);
    public abstract Form<SimpleForm> copy();


    /**
     * The class check uses equals, so only an argument whose runtime class is exactly OrientedBox
     * or ShapeGroup is accepted; a subclass of either, like any other Form, reaches the
     * IllegalStateException.
     */
    public final boolean matches(Form<?> shape) {
        if (OrientedBox.class.equals(shape.getClass())) return overlapsBox((OrientedBox) shape);

        if (ShapeGroup.class.equals(shape.getClass())) return overlapsSphere((ShapeGroup) shape);

        throw new IllegalStateException("Unexpected value: " + shape.getClass());
    }


    public abstract Contact intersectBox(OrientedBox box);
    public abstract Contact intersectSphere(ShapeGroup group);
    public abstract Contact contactBox(OrientedBox box);
    public abstract Contact contactSphere(ShapeGroup group);
    public abstract float   getBoxExtent(OrientedBox obb, Vector32 projectNormalTo);
    public abstract float   getSphereExtent(ShapeGroup sphere, Vector32 projectNormalTo);

    /**
     * Dispatches the same way as matches, with the same exact-class rule and the same exception
     * for other types.
     */
    public final Contact contactWith(Form<?> shape) {
        if (OrientedBox.class.equals(shape.getClass())) return contactBox((OrientedBox) shape);

        if (ShapeGroup.class.equals(shape.getClass())) return contactSphere((ShapeGroup) shape);

        throw new IllegalStateException("Unexpected value: " + shape.getClass());
    }


    public abstract Form<SimpleForm> transform(Matrix42 transform);
    public abstract Form<SimpleForm> translate(Vector32 translation);


    public static final class Contact {
        /**
         * All three coordinates are NaN, so isValid returns false for this sentinel.
         */
        public static final Contact NAN = new Contact(Float.NaN, Float.NaN, Float.NaN);

        public final Vector32 point = new Vector32(0, 0, 0);


        public Contact(Vector32 point) {
            this.point.cpy(point);
        }

        public Contact(float x, float y, float z) {
            point.setValues(x, y, z);
        }


        /**
         * A point with any infinite or NaN coordinate counts as no contact.
         */
        public final boolean isValid() {
            return !point.isInfinite() && !point.isNaN();
        }

    }

    public static final class Extent {
        public final Vector32 min;
        public final Vector32 max;


        public Extent(Vector32 min, Vector32 max) {
            this.min = new Vector32(0, 0, 0);
            this.max = new Vector32(0, 0, 0);

            this.min.cpy(min);
            this.max.cpy(max);
        }

    }

}
