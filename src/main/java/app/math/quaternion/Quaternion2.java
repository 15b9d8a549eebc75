/*
 * Holds a rotation as four float components and changes it in place. The set, conjugate, nor and
 * multiply methods overwrite x, y, z and w and return this, so calls can be chained. The
 * axis-angle constructors and setters all end in setFromAxisRad, which normalises what it builds.
 * setFromCross and getAngleAround pass the work to libGDX's Quaternion and copy or read its
 * result. tmpAxis is a single static vector, so every caller shares its contents.
 */
package app.math.quaternion;

import app.math.vector.Vector32;
import com.badlogic.gdx.math.Quaternion;

/**
 * Rotation quaternion; angles are in degrees unless the method name says Rad. The in-place
 * operations return this for chaining.
 */
public final class Quaternion2 extends QuaternionBase {
    /** Shared scratch axis. */
    public static final Vector32 tmpAxis = new Vector32();

    public Quaternion2() {
        // (0, 0, 0, 1) is the identity rotation, so a new instance rotates nothing and isIdentity
        // returns true for it.
        this(0f, 0f, 0f, 1f);
    }

    public Quaternion2(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    public Quaternion2(Quaternion2 other) {
        set(other);
    }

    public Quaternion2(Vector32 axis, float degrees) {
        setFromAxis(axis, degrees);
    }

    public Quaternion2 set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    /** Whether this is the rotation that changes nothing. */
    public boolean isIdentity() {
        // The comparison is exact, so an identity that picked up rounding error, such as w =
        // 0.9999999, is not reported.
        return x == 0f && y == 0f && z == 0f && w == 1f;
    }

    public Quaternion2 set(Quaternion2 other) {
        return set(other.x, other.y, other.z, other.w);
    }

    public Quaternion2 conjugate() {
        // Negating only the vector part gives the inverse rotation when the quaternion has unit
        // length.
        x = -x;
        y = -y;
        z = -z;
        return this;
    }

    public float len() {
        return (float) Math.sqrt(x * x + y * y + z * z + w * w);
    }

    public Quaternion2 nor() {
        float len2 = x * x + y * y + z * z + w * w;
        // A zero length is skipped to avoid dividing by zero, and an exact length of 1 needs no
        // work. For example, (0, 0, 0, 2) has len2 = 4 and len = 2, giving (0, 0, 0, 1).
        if (len2 != 0f && len2 != 1f) {
            float len = (float) Math.sqrt(len2);
            x /= len;
            y /= len;
            z /= len;
            w /= len;
        }
        return this;
    }

    /** this = this * other */
    public Quaternion2 mul(Quaternion2 other) {
        return multiply(other.x, other.y, other.z, other.w);
    }

    /** this = this * (ox, oy, oz, ow) */
    public Quaternion2 multiply(float ox, float oy, float oz, float ow) {
        // This is the Hamilton product this * other. Multiplying by the identity (0, 0, 0, 1)
        // returns this unchanged.
        float nx = w * ox + x * ow + y * oz - z * oy;
        float ny = w * oy + y * ow + z * ox - x * oz;
        float nz = w * oz + z * ow + x * oy - y * ox;
        float nw = w * ow - x * ox - y * oy - z * oz;
        return set(nx, ny, nz, nw);
    }

    /** this = (ox, oy, oz, ow) * this */
    public Quaternion2 mulLeft(float ox, float oy, float oz, float ow) {
        // The operands are swapped compared with multiply. The quaternion product does not
        // commute, so mulLeft and multiply give different rotations in general.
        float nx = ow * x + ox * w + oy * z - oz * y;
        float ny = ow * y + oy * w + oz * x - ox * z;
        float nz = ow * z + oz * w + ox * y - oy * x;
        float nw = ow * w - ox * x - oy * y - oz * z;
        return set(nx, ny, nz, nw);
    }

    /** Turns this orientation further by rotation: this = rotation * this. */
    public Quaternion2 applyRotation(Quaternion2 rotation) {
        // Multiplying from the left applies rotation after the current orientation.
        return mulLeft(rotation.x, rotation.y, rotation.z, rotation.w);
    }

    public Quaternion2 setFromAxis(Vector32 axis, float degrees) {
        return setFromAxisRad(axis, (float) Math.toRadians(degrees));
    }

    public Quaternion2 setFromAxisAngle(Vector32 axis, float degrees) {
        return setFromAxis(axis, degrees);
    }

    public Quaternion2 setFromAxisRad(Vector32 axis, float radians) {
        float d = axis.len();
        // An axis of zero length has no direction, so the identity is returned instead of dividing
        // by zero.
        if (d == 0f) {
            return set(0f, 0f, 0f, 1f);
        }
        d = 1f / d;
        // The angle is halved because a rotation of angle a is stored as (axis * sin(a/2),
        // cos(a/2)). For 180 degrees about (0, 0, 1), half = pi/2 and s = 1, giving about (0, 0,
        // 1, 0).
        float half = radians / 2f;
        float s = (float) Math.sin(half);
        return set(d * axis.x * s, d * axis.y * s, d * axis.z * s, (float) Math.cos(half)).nor();
    }

    /** The rotation that turns direction from onto direction to (both normalised). */
    public Quaternion2 setFromCross(Vector32 from, Vector32 to) {
        // Each call allocates a new libGDX Quaternion and copies its four components back into
        // this.
        Quaternion q = new Quaternion().setFromCross(from.x, from.y, from.z, to.x, to.y, to.z);
        return set(q.x, q.y, q.z, q.w);
    }

    /** Angle in degrees of the twist of this rotation around the given (normalised) axis. */
    public float getAngleAround(Vector32 axis) {
        return new Quaternion(x, y, z, w).getAngleAround(axis.x, axis.y, axis.z);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Quaternion2)) {
            return false;
        }
        Quaternion2 q = (Quaternion2) other;
        // Bit patterns are compared rather than values, so NaN equals NaN and 0f differs from -0f,
        // which matches hashCode.
        return Float.floatToIntBits(x) == Float.floatToIntBits(q.x)
                && Float.floatToIntBits(y) == Float.floatToIntBits(q.y)
                && Float.floatToIntBits(z) == Float.floatToIntBits(q.z)
                && Float.floatToIntBits(w) == Float.floatToIntBits(q.w);
    }

    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        result = 31 * result + Float.floatToIntBits(z);
        return 31 * result + Float.floatToIntBits(w);
    }

    @Override
    public String toString() {
        return "[" + x + "|" + y + "|" + z + "|" + w + "]";
    }
}
