/*
 * Category node for accessories. It chooses its sort order from the catalog's accessory-category
 * setting and its photo scaling from the catalog's accessory styles, falling back to its own
 * stored style. Copies go through temp data and then take the extra runtime information.
 */
package com.talrerel.quadenix.core.model.objects.server.parts.categories;

import com.talrerel.quadenix.core.model.enums.SortingOrder;

import app.util.Pair2;
import app.util.ScaleType;

public class AccessoryCategory extends PartCategory<AccessoryCategory> {

    @Override
    public SortingOrder sortingOrder() {
        // The catalog is read only while the cache is empty. A null setting keeps it empty, so the
        // catalog is read again on the next call.
        if (cachedSorting == null) {
            cachedSorting = catalog.sorting().accessoryCategories;
        }
        // Falls back to NAME_ASC when the catalog has no setting.
        return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
    }

    @Override
    public AccessoryCategory copy() {
        final AccessoryCategoryTempData tempData = new AccessoryCategoryTempData();
        fillTempData(tempData);
        final AccessoryCategory res = new AccessoryCategory(tempData);
        copyExtraInfoIn(res);
        return res;
    }

    public AccessoryCategory(final AccessoryCategoryTempData data) {
        super(data);
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("accessorycategory", id);
    }

    @Override
    public ScaleType photoStyle(final boolean isPartPhoto) {
        // Part photos and category photos take different catalog styles. The stored photoStyle is
        // passed along with the chosen style to ScaleType.from.
        return ScaleType.from(
            isPartPhoto ? catalog.accessoriesPhotoStyle() : catalog.accessoryCategoriesPhotoStyle(),
            photoStyle
        );
    }

    public static class AccessoryCategoryTempData
        extends PartCategory.PartCategoryTempData<AccessoryCategory> {}
}
