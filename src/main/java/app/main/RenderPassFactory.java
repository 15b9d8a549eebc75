/*
 * Stateless font factory shared through INSTANCE. Each create call returns a new FreeType renderer
 * for the given text font configuration.
 */
package app.main;

import render.FreeTypeFontRenderer;

import font.Font;
import font.FontFactory;

/**
 * Factory for creating fonts
 */
public final class RenderPassFactory implements FontFactory {
    public static final RenderPassFactory INSTANCE = new RenderPassFactory();

    @Override
    public final Font create(final Font.TextFontConfig config) {
        return new FreeTypeFontRenderer(config);
    }

}
