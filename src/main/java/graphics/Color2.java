/*
 * A mutable RGBA value built from floats, a grey level, a packed int or another colour; all
 * setters write the fields in place and return this.
 */
package graphics;

/**
 * RGBA colour, each component in 0..1. The in-place operations return this for chaining.
 */
public final class Color2 {
    public float r, g, b, a;

    public Color2() {
    }

    /**
     * Values are stored as given, with no clamping to 0..1.
     */
    public Color2(float red, float green, float blue, float alpha) {
        set(red, green, blue, alpha);
    }

    /** Grey of the given level, opaque. */
    public Color2(float level) {
        this(level, level, level, 1f);
    }

    /** From a packed 0xRRGGBBAA value. */
    public Color2(int rgba8888) {
        // Each byte is shifted down and divided by 255; the unsigned shift keeps the top byte
        // positive. Example: 0xFF000080 gives r = 1, g = 0, b = 0, a = 128/255 ≈ 0.502.
        this(((rgba8888 >>> 24) & 0xff) / 255f, ((rgba8888 >>> 16) & 0xff) / 255f,
                ((rgba8888 >>> 8) & 0xff) / 255f, (rgba8888 & 0xff) / 255f);
    }

    public Color2(Color2 other) {
        set(other);
    }

    public Color2 set(float red, float green, float blue, float alpha) {
        this.r = red;
        this.g = green;
        this.b = blue;
        this.a = alpha;
        return this;
    }

    public Color2 set(Color2 other) {
        return set(other.r, other.g, other.b, other.a);
    }

    public Color2 setColor(float red, float green, float blue, float alpha) {
        return set(red, green, blue, alpha);
    }

    public Color2 setAlpha(float alpha) {
        this.a = alpha;
        return this;
    }

    /** Multiplies red, green and blue by alpha. */
    public Color2 premultiply() {
        // Example: (1, 0.5, 0, 0.5) becomes (0.5, 0.25, 0, 0.5); a second call multiplies by alpha
        // again.
        r *= a;
        g *= a;
        b *= a;
        return this;
    }

    public Color2 copy() {
        return new Color2(this);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Color2)) {
            return false;
        }
        Color2 c = (Color2) other;
        // Exact == on each component, with no tolerance.
        return r == c.r && g == c.g && b == c.b && a == c.a;
    }

    @Override
    public int hashCode() {
        // Mixes the raw bits of the four components with the usual 31 multiplier.
        int result = Float.floatToIntBits(r);
        result = 31 * result + Float.floatToIntBits(g);
        result = 31 * result + Float.floatToIntBits(b);
        return 31 * result + Float.floatToIntBits(a);
    }

    @Override
    public String toString() {
        return "(" + r + ", " + g + ", " + b + ", " + a + ")";
    }
}
