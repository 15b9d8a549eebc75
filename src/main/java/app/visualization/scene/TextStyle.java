/*
 * Describes how dimension labels look: a background, an outline style, a factory that builds the
 * label group and a list of font configurations, with three preset styles. The constructor
 * overwrites the size of every passed font with a value chosen from the device's screen density,
 * so the sizes written in the presets are replaced. resolveFont builds a Font from the first
 * configuration through a FontFactory. The static outlined, shadowed and simple methods use it to
 * build label groups and match the StyleFactory signature.
 */
package app.visualization.scene;

import app.main.DeviceInfo2;

import backgrounds.Background;
import backgrounds.OutlineStyle;
import backgrounds.PlainBackground;
import backgrounds.RoundedBackground;

import font.Font;
import font.FontFactory;

import graphics.Color2;
import graphics.Colors;

import app.dimension2.DimensionSet;
import app.dimension2.LabelGroup;
import app.dimension2.LabelRow;

import app.scene4.ModelFunctions;
import app.scene4.ObjectRule;

import util.AppUtils;

public final class TextStyle {
    /**
     * Mid grey at 0.549 per channel, opaque. The preset outlines, the small and medium backgrounds
     * and shadowed label groups all use it.
     */
    public static final Color2 GREY_COLOR = new Color2(0.549f, 0.549f, 0.549f, 1.0f);
    public static final TextStyle SMALL_STYLE = new TextStyle(new RoundedBackground(GREY_COLOR, 20.0f), new OutlineStyle(GREY_COLOR), ObjectRule.SELECTABLE_PLACEMENT, 1, Font.TextFontConfig.of("fonts/proxima nova.ttf", 13, Colors.TEXT));
    public static final TextStyle MEDIUM_STYLE = new TextStyle(new PlainBackground(GREY_COLOR), new OutlineStyle(GREY_COLOR), ModelFunctions.SHADOWED_STYLE, 3, Font.TextFontConfig.withShadow("fonts/Montserrat-Regular.ttf", 13, Colors.TEXT, 2.0f, Colors.SHADOW));
    public static final TextStyle LARGE_STYLE = new TextStyle(new RoundedBackground(new Color2(0.2f, 0.2f, 0.2f, 1.0f), 0.0f), new OutlineStyle(GREY_COLOR), ObjectRule.IS_REFERENCE_SHAPE, 3, Font.TextFontConfig.of("fonts/Montserrat-Regular.ttf", 13, new Color2(0.2f, 0.2f, 0.2f, 1.0f)));
    public final float scale;
    public final Background background;
    /**
     * Given this style, builds the label group that displays the dimensions.
     */
    public final StyleFactory factory;
    public final Background foreground;
    /**
     * resolveFont uses only the first entry; the constructor resizes every entry.
     */
    public final Font.TextFontConfig[] fonts;

    @FunctionalInterface
    public interface StyleFactory {
        LabelGroup create(TextStyle textStyle);
    }

    public static LabelGroup simple(TextStyle textStyle) {
        return createSimple(textStyle);
    }

    /**
     * scale arrives as an int and is stored as a float. Size example: density 2 gives 42, and an
     * iOS device in portrait halves that to 21; odd values are truncated, so 13 becomes 6.
     */
    public TextStyle(Background background, Background background2, StyleFactory styleFactory, int scale, Font.TextFontConfig... textFontConfigArr) {
        // Font size depends on the screen density
        int size;
        switch (((DeviceInfo2) AppUtils.getDeviceInfo()).getDensity()) {
            case DENSITY_0_75:
                size = 13;
                break;
            case DENSITY_1_5:
                size = 32;
                break;
            case DENSITY_2:
                size = 42;
                break;
            case DENSITY_3:
            case DENSITY_4:
                size = 52;
                break;
            default:
                size = 22;
                break;
        }
        if (((DeviceInfo2) AppUtils.getDeviceInfo()).isIosPortrait()) {
            size /= 2;
        }
        for (Font.TextFontConfig textFontConfig : textFontConfigArr) {
            // The configurations are changed in place, so a configuration object shared between
            // styles keeps the size from the last style built.
            textFontConfig.size = size;
        }
        this.background = background;
        this.foreground = background2;
        this.factory = styleFactory;
        this.fonts = textFontConfigArr;
        this.scale = scale;
    }

    public static LabelGroup outlined(TextStyle textStyle) {
        return createOutlined(textStyle);
    }

    public static LabelGroup shadowed(TextStyle textStyle) {
        return createShadowed(textStyle);
    }

    private static LabelGroup createOutlined(TextStyle textStyle) {
        return new DimensionSet(textStyle.resolveFont(), Colors.SHADOW);
    }

    private static LabelGroup createShadowed(TextStyle textStyle) {
        return new DimensionSet(textStyle.resolveFont(), GREY_COLOR);
    }

    private static LabelGroup createSimple(TextStyle textStyle) {
        return new LabelRow(textStyle.resolveFont());
    }

    public final Font resolveFont() {
        FontFactory fontLoader = AppUtils.createInstance(FontFactory.class);
        // At least one font configuration is required; with none, indexing the array throws
        // ArrayIndexOutOfBoundsException.
        return fontLoader.create(this.fonts[0]);
    }
}
