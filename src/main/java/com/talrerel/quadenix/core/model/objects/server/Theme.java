/*
 * Defines the shade-part theme type on top of BaseTheme, supplying its copy, part type, file
 * identity and sorting order, plus a MockShade adapter that lets a theme act as a photoable shade
 * item. copy() goes through a fresh ThemeTempData filled from this theme, then copyExtraInfoIn
 * adds to the new theme what the constructor does not take.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;

import app.util.Pair2;

public class Theme extends BaseTheme<ThemeLink> {
    @Override
    public final Theme copy() {
        final ThemeTempData themeTempData = new ThemeTempData();
        this.fillTempData(themeTempData);
        final Theme copy = new Theme(themeTempData);
        this.copyExtraInfoIn(copy);
        return copy;
    }

    @Override
    public ConfigurationPartType associatedPartType() { return ConfigurationPartType.shade; }

    @Override
    public Pair2<String, Long> getFileableInfo() { return new Pair2<>("theme", this.id()); }

    /**
     * Themes are ordered by the dressingThemes setting of the given ItemSorting.
     */
    @Override
    public SortingOrder sortingOrder(final ItemSorting itemSorting) { return itemSorting.dressingThemes; }

    public Theme(final ThemeTempData themeTempData) {
        super(themeTempData);
    }

    /**
     * Stands in for a shade. Its file identity is the first link's item id, while photo reads and
     * writes pass through to the wrapped theme, so a photo set here is set on the theme.
     */
    public static class MockShade implements PhotoableSingle {
        private final Theme linkedTheme;
        private final Pair2<String, Long> fileableType;
        /**
         * Tracked per mock, apart from the wrapped theme's own state.
         */
        private boolean areDocumentsFilled;

        public static MockShade of(final Theme theme) {
            return new MockShade(theme);
        }
        private MockShade(final Theme theme) {
            this.linkedTheme = theme;
            // The theme must have at least one link when the mock is constructed.
            this.fileableType = new Pair2<>(
                    "shade",
                    theme.links().get(0).itemId()
            );
        }

        @Override
        public void setDocumentsFilled() {this.areDocumentsFilled=true;}
        @Override
        public boolean areDocumentsFilled() {return this.areDocumentsFilled;}

        @Override
        public Pair2<String, Long> getFileableInfo() {
            return fileableType;
        }

        @Override
        public Photo photo() {
            return this.linkedTheme.photo();
        }

        @Override
        public void setPhoto(final Photo photo) {
            this.linkedTheme.setPhoto(photo);
        }
    }

    /**
     * A strongly typed shared repository of temporary data used in {@link Theme} constructor.
     */
    public static class ThemeTempData extends BaseTheme.BaseThemeTempData {}
}
