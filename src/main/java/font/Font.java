package font;

import com.badlogic.gdx.utils.Disposable;

import graphics.Color2;

/**
 * A font that the 2D overlay draws text with. It measures a text and carries the colour it draws
 * in; the renderer behind it is built from a {@link TextFontConfig}.
 */
public interface Font extends Disposable {
    /** Width and height (cap height) of the text, in pixels: {width, height}. */
    float[] measure(String text);

    void setColor(Color2 color);

    /** Changes the alpha only, keeping the colour. */
    void setAlpha(float alpha);

    /** Scale of the glyphs drawn from now on (1 = the generated size). */
    void setScale(float scale);

    /** A separate font made from the same config. */
    Font cpy();

    /**
     * What a font is generated from: the font file, its pixel size and colour, an optional border
     * and an optional drop shadow.
     */
    final class TextFontConfig {
        public final String fontPath;
        /** Set again by the label styles, from the screen density. */
        public int size;
        public final Color2 color;
        public final float borderWidth;
        public final Color2 borderColor;
        public final boolean borderStraight;
        public final int shadowOffsetX;
        public final int shadowOffsetY;
        public final Color2 shadowColor;

        public TextFontConfig(String fontPath, int size, Color2 color, float borderWidth, Color2 borderColor,
                boolean borderStraight, int shadowOffsetX, int shadowOffsetY, Color2 shadowColor) {
            this.fontPath = fontPath;
            this.size = size;
            this.color = color;
            this.borderWidth = borderWidth;
            this.borderColor = borderColor;
            this.borderStraight = borderStraight;
            this.shadowOffsetX = shadowOffsetX;
            this.shadowOffsetY = shadowOffsetY;
            this.shadowColor = shadowColor;
        }

        /** Plain text: no border, no shadow. */
        public static TextFontConfig of(String fontPath, int size, Color2 color) {
            return new TextFontConfig(fontPath, size, color, 0, new Color2(0f, 0f, 0f, 1f), false, 0, 0,
                    new Color2(0f, 0f, 0f, 0.75f));
        }

        /** Text with a border of borderWidth pixels. */
        public static TextFontConfig outlined(String fontPath, int size, Color2 color, float borderWidth, Color2 borderColor) {
            return new TextFontConfig(fontPath, size, color, borderWidth, borderColor, false, 0, 0,
                    new Color2(0f, 0f, 0f, 0.75f));
        }

        /** Text with a shadow moved by offset pixels right and down. */
        public static TextFontConfig withShadow(String fontPath, int size, Color2 color, float offset, Color2 shadowColor) {
            return new TextFontConfig(fontPath, size, color, 0, new Color2(0f, 0f, 0f, 1f), false, (int) offset,
                    (int) offset, shadowColor);
        }
    }
}
