/*
 * Category node for shades. It reads its sort order from the catalog's shade-category setting,
 * falling back to NAME_ASC. It chooses photo scaling from the catalog's shade styles combined with
 * its own stored style.
 */
package com.talrerel.quadenix.core.model.objects.server.parts.categories;

import com.talrerel.quadenix.core.model.enums.SortingOrder;

import app.util.Pair2;
import app.util.ScaleType;

public class ShadeCategory extends PartCategory<ShadeCategory> {

    @Override
    public SortingOrder sortingOrder() {
        // The cache stays null while the catalog setting is null, so the catalog is read again on
        // each call.
        if (cachedSorting == null) {
            cachedSorting = catalog.sorting().shadeCategories;
        }
        return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
    }

    @Override
    public ShadeCategory copy() {
        final ShadeCategoryTempData tempData = new ShadeCategoryTempData();
        fillTempData(tempData);
        final ShadeCategory res = new ShadeCategory(tempData);
        // Runtime state such as children, photo and parts count is copied only after construction,
        // because the temp data does not carry it.
        copyExtraInfoIn(res);
        return res;
    }

    public ShadeCategory(final ShadeCategoryTempData data) {
        super(data);
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("shadecategory", id);
    }

    @Override
    public ScaleType photoStyle(final boolean isPartPhoto) {
        return ScaleType.from(
            isPartPhoto ? catalog.shadesPhotoStyle() : catalog.shadeCategoriesPhotoStyle(),
            photoStyle
        );
    }

    public static class ShadeCategoryTempData
        extends PartCategory.PartCategoryTempData<ShadeCategory> {}
}
