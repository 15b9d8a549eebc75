/*
 * Adapts a theme link whose target is a zone, exposing the zone id and the shade's categories,
 * with a null category list replaced by an empty one so itemCategories never returns null.
 */
package com.talrerel.quadenix.core.model.objects.server;

import java.util.ArrayList;
import java.util.List;

/** A link of a dressing theme: a shade on a zone. */
public class ThemeLink extends BaseThemeLinks {
    private final List<String> categories;

    public ThemeLink(final long id, final long themeId, final long zoneId, final long shadeId,
                     final String shadeReference, final List<String> shadeCategories, final String shadeFamily) {
        super(id, themeId, zoneId, shadeId, shadeReference, shadeFamily);
        this.categories = shadeCategories == null ? new ArrayList<String>() : shadeCategories;
    }

    public long zoneId() { return targetId(); }

    @Override
    public List<String> itemCategories() { return categories; }
}
