package graphics;

/**
 * Named colours handed out as fresh copies.
 */
public enum ColorPalette {
    /** Base colour of the drawn points. */
    BASE(1f, 1f, 1f, 1f),
    /** Clear colour of the 3D view. */
    CLEAR(0f, 0f, 0f, 0f);

    private final float red, green, blue, alpha;

    ColorPalette(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public Color2 toColor() {
        return new Color2(red, green, blue, alpha);
    }
}
