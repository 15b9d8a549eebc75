/*
 * Generic base for hierarchical catalog categories. It holds immutable identity fields taken from
 * a temp-data holder, plus mutable runtime state: children, photo, parts count, a documents-filled
 * flag and a cached sort order. Subclasses supply sort order, photo style and copy. Copy fills new
 * temp data from this category, constructs the subclass, then copyExtraInfoIn carries over the
 * runtime state. Equality depends only on runtime class and id.
 */
package com.talrerel.quadenix.core.model.objects.server.parts.categories;

import com.google.common.base.Joiner;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Photo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.DateUtils;
import app.util.ScaleType;

public abstract class PartCategory<CATEGORY extends PartCategory<CATEGORY>>
    implements Serializable, Comparable<PartCategory<?>>, PhotoableSingle, ItemSorting.Sortable {

    public abstract static class PartCategoryTempData<CATEGORY extends PartCategory<CATEGORY>> {

        public long id;
        public String name = "";
        public String reference = "";
        public Catalog catalog;
        public CATEGORY parent;
        public int position;
        public ScaleType photoStyle = ScaleType.FIT_CENTER;
    }

    public static final long CATEGORY_ROOT_ID = -1;

    public final long id;
    public final String name;
    public final String reference;
    public final Catalog catalog;
    public final CATEGORY parent;
    public final int position;
    public final ScaleType photoStyle;
    /**
     * Filled lazily by the subclasses' sortingOrder(). It stays null until that method reads a
     * non-null setting from the catalog.
     */
    public SortingOrder cachedSorting;

    public Integer partsCount;

    public PartCategory(final PartCategoryTempData<CATEGORY> tempData) {
        this.id = tempData.id;
        this.name = tempData.name;
        this.reference = tempData.reference;
        this.catalog = tempData.catalog;
        this.parent = tempData.parent;
        this.position = tempData.position;
        this.photoStyle = tempData.photoStyle;
    }

    @Override
    public void setDocumentsFilled() {
        areDocumentsFilled = true;
    }

    @Override
    public boolean areDocumentsFilled() {
        return areDocumentsFilled;
    }

    /**
     * Only ever added to in this class, by setChildren and copyExtraInfoIn. Nothing here removes
     * entries.
     */
    public final Set<CATEGORY> children = new HashSet<>();

    private boolean areDocumentsFilled;
    private Photo photo;

    /**
     * Depth-first walk that adds the category itself and then, recursively, each child's subtree.
     */
    private void addPartCategoryChildren(final Set<CATEGORY> resSet, final CATEGORY category) {
        resSet.add(category);
        for (final CATEGORY child : category.children) {
            addPartCategoryChildren(resSet, child);
        }
    }

    /**
     * Adds this category's children to the target's set instead of replacing it, so the two
     * categories share the same child objects. The photo and parts count are copied by reference.
     */
    public void copyExtraInfoIn(final PartCategory<CATEGORY> inCategory) {
        inCategory.areDocumentsFilled = areDocumentsFilled;
        inCategory.setPhoto(photo);
        inCategory.partsCount = partsCount;
        inCategory.children.addAll(children);
    }

    public final void fillTempData(final PartCategoryTempData<CATEGORY> tempData) {
        tempData.id = id;
        tempData.name = name;
        tempData.reference = reference;
        tempData.catalog = catalog;
        tempData.parent = parent;
        tempData.position = position;
        tempData.photoStyle = photoStyle;
    }

    /**
     * Walks up through parents, prepending each non-empty name, and joins the names with "/".
     * Example: an unnamed root, then "Tools", then "Drills" gives "Tools/Drills".
     */
    public final String nameWithParents() {
        final List<String> elements = new ArrayList<>();
        PartCategory<?> from = this;
        while (from != null) {
            if (!from.name.isEmpty()) {
                elements.add(0, from.name);
            }
            from = from.parent;
        }

        return Joiner.on('/').join(elements);
    }

    /**
     * The result includes this category itself along with every descendant.
     */
    public final Set<CATEGORY> subCategoriesWithAllChildren() {
        final Set<CATEGORY> res = new HashSet<>();
        addPartCategoryChildren(res, (CATEGORY) this);
        return res;
    }

    @Override
    public String toString() {
        return name + "(" + id + ")";
    }

    @Override
    public int compareTo(final PartCategory<?> o) {
        // Equal ids return 0 at once. Otherwise the receiver's sort order decides, and id order
        // breaks any tie.
        final int result = DateUtils.compareNullable(id, o.id);
        if (result != 0) {
            final int sortingResult = ItemSorting.compare(this, o, sortingOrder());
            if (sortingResult != 0) {
                return sortingResult;
            }
        }
        return result;
    }

    private Set<CATEGORY> children() {
        return children;
    }

    public abstract PartCategory<CATEGORY> copy();

    @Override
    public boolean equals(final Object obj) {
        // A subclass instance never equals an instance of a different category class, even when
        // the ids are equal.
        return obj != null && obj.getClass() == getClass() && ((PartCategory) obj).id == id;
    }

    @Override
    public int hashCode() {
        return DateUtils.combineHash(0, id);
    }

    @Override
    public Photo photo() {
        return photo;
    }

    @Override
    public void setPhoto(final Photo photo) {
        this.photo = photo;
    }

    public abstract ScaleType photoStyle(final boolean isPartPhoto);

    /**
     * Adds to the existing set without clearing it first, so earlier children remain.
     */
    public final void setChildren(final Set<CATEGORY> newChildren) {
        this.children.addAll(newChildren);
    }

    @Override
    public String sortingFamily() {
        return "";
    }

    @Override
    public String sortingName() {
        return name;
    }

    public abstract SortingOrder sortingOrder();

    @Override
    public int sortingPosition() {
        return position;
    }

    /**
     * Categories carry no price, so price-based sorting sees them all as equal.
     */
    @Override
    public BigDecimal sortingPrice() {
        return BigDecimal.ZERO;
    }

    public final int subcategoriesCount() {
        return children.size();
    }
}
