package rendering;

import com.badlogic.gdx.math.Matrix4;

import app.math.vector.Vector32;
import collection.InnerArray;

/**
 * The diffuse image-based light of an environment: its nine spherical-harmonic coefficients (one
 * RGB triple each, band 0 first, then 1 and 2) turned into one 4x4 matrix per colour channel, so
 * that the shader gets the irradiance of a normal n as (n, 1) . M (n, 1) (Ramamoorthi and
 * Hanrahan's quadratic form).
 */
public final class LightingRig {
    private static final float C1 = 0.429043f;
    private static final float C2 = 0.511664f;
    private static final float C3 = 0.743125f;
    private static final float C4 = 0.886227f;
    private static final float C5 = 0.247708f;

    /** One entry per colour channel: red, green, blue. */
    public static final class Entry {
        public final Matrix4 transform = new Matrix4();
    }

    public final Entry[] entries = {new Entry(), new Entry(), new Entry()};

    /**
     * coefficients holds L00, L1-1, L10, L11, L2-2, L2-1, L20, L21, L22; fewer than nine leave
     * the missing ones at zero.
     */
    public LightingRig(final InnerArray<Vector32> coefficients) {
        for (int channel = 0; channel < 3; channel++) {
            final float[] l = new float[9];
            for (int i = 0; i < 9 && i < coefficients.size; i++) {
                final Vector32 c = coefficients.get(i);
                l[i] = channel == 0 ? c.x : channel == 1 ? c.y : c.z;
            }
            final float l00 = l[0], l1m1 = l[1], l10 = l[2], l11 = l[3];
            final float l2m2 = l[4], l2m1 = l[5], l20 = l[6], l21 = l[7], l22 = l[8];
            final float[] m = entries[channel].transform.val;
            // Symmetric, so row- and column-major give the same matrix.
            m[Matrix4.M00] = C1 * l22;  m[Matrix4.M01] = C1 * l2m2; m[Matrix4.M02] = C1 * l21;  m[Matrix4.M03] = C2 * l11;
            m[Matrix4.M10] = C1 * l2m2; m[Matrix4.M11] = -C1 * l22; m[Matrix4.M12] = C1 * l2m1; m[Matrix4.M13] = C2 * l1m1;
            m[Matrix4.M20] = C1 * l21;  m[Matrix4.M21] = C1 * l2m1; m[Matrix4.M22] = C3 * l20;  m[Matrix4.M23] = C2 * l10;
            m[Matrix4.M30] = C2 * l11;  m[Matrix4.M31] = C2 * l1m1; m[Matrix4.M32] = C2 * l10;  m[Matrix4.M33] = C4 * l00 - C5 * l20;
        }
    }
}
