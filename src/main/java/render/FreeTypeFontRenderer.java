/*
 * Builds a bitmap font from a font file with FreeType and serves the app's Font interface from it.
 * The constructor resolves the configured path, rasterizes glyphs with the configured size,
 * colors, border and shadow, and then frees the generator; the kept BitmapFont owns its glyph
 * textures until dispose. The color, alpha and scale setters all change that one font, so a
 * differently styled copy comes from cpy, which regenerates a font from the same config.
 */
package render;

import graphics.Color2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import app.engine.EngineManager;
import app.assets3.ModelAssetManager;
import font.Font;

public final class FreeTypeFontRenderer implements Font {
    public final BitmapFont font;
    public final TextFontConfig config;

    public FreeTypeFontRenderer(TextFontConfig config) {
        // The engine config must implement AssetManagerProvider, or this cast throws
        // ClassCastException; the resolved path is read as an internal file.
        ModelAssetManager.AssetManagerProvider provider = ((ModelAssetManager.AssetManagerProvider) EngineManager.getConfig());
        FreeTypeFontGenerator fontGen = new FreeTypeFontGenerator(Gdx.files.internal(provider.resolvePath(config.fontPath)));
        this.config = config;
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        fontParameter.size = config.size;
        // Each config color is copied into a new libGDX Color, so later changes to the config's
        // Color2 objects do not reach the generated font.
        fontParameter.color = new Color(config.color.r, config.color.g, config.color.b, config.color.a);
        fontParameter.borderWidth = config.borderWidth;
        fontParameter.borderColor = new Color(config.borderColor.r, config.borderColor.g, config.borderColor.b, config.borderColor.a);
        fontParameter.borderStraight = config.borderStraight;
        fontParameter.shadowOffsetX = config.shadowOffsetX;
        fontParameter.shadowOffsetY = config.shadowOffsetY;
        fontParameter.shadowColor = new Color(config.shadowColor.r, config.shadowColor.g, config.shadowColor.b, config.shadowColor.a);
        this.font = fontGen.generateFont(fontParameter);
        // The generator is needed only to rasterize, so it is freed here; the generated font keeps
        // its own textures.
        fontGen.dispose();
    }

    @Override
    public float[] measure(String text) {
        // Cap height is the height of capital letters, so descenders are not counted; it already
        // includes any scale set through setScale.
        final float height = this.font.getCapHeight();

        // Calculate width by summing individual glyph advances
        GlyphLayout.GlyphRun glyphRun = new GlyphLayout.GlyphRun();
        // Fills the run with the glyphs of the whole string and their horizontal advances; passing
        // null as the previous glyph means no kerning is applied before the first character.
        this.font.getData().getGlyphs(glyphRun, text, 0, text.length(), null);
        float width = 0;
        for (float xAdvance : glyphRun.xAdvances.items) {
            width += xAdvance;
        }

        return new float[] {width, height};
    }

    @Override
    public void setColor(Color2 color) {
        font.setColor(color.r, color.g, color.b, color.a);
    }

    @Override
    public void setAlpha(float alpha) {
        // Keeps the current red, green and blue and replaces only alpha.
        font.setColor(font.getColor().r, font.getColor().g, font.getColor().b, alpha);
    }

    @Override
    public void setScale(float scale) {
        font.getData().setScale(scale);
    }

    @Override
    public Font cpy() {
        // Generates a new font from the font file again, so the copy has its own textures and must
        // be disposed on its own.
        return new FreeTypeFontRenderer(this.config);
    }

    @Override
    public void dispose() {
        this.font.dispose();
    }
}
