package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.category_child.ChildType;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;

import java.io.Serializable;

/**
 * An item a category lists (a furniture or a server capture), in its catalog, ordered in its parent
 * category by the catalog's sorting of its kind.
 */
public abstract class CategoryChild implements Serializable, ItemSorting.Sortable, Comparable<CategoryChild> {
    private final ChildType childType;
    private final long id;
    protected final String name;
    private final Catalog catalog;
    private final int position;
    private final Category parent;
    /** The children sorting of the category this child is listed in; null or DEFAULT keeps the catalog's. */
    private SortingOrder parentSorting;

    protected CategoryChild(final ChildType childType, final CategoryChildTempData tempData) {
        this.childType = childType;
        this.id = tempData.id;
        this.name = tempData.name;
        this.catalog = tempData.catalog;
        this.position = tempData.position;
        this.parent = tempData.parent;
    }

    /** Fills the base fields of a copy's data with this child's. */
    protected final void prepareForCopy(final CategoryChildTempData data) {
        data.id = id;
        data.name = name;
        data.catalog = catalog;
        data.position = position;
        data.parent = parent;
    }

    public final ChildType categoryChildType() { return childType; }

    public long id() { return id; }

    public Catalog catalog() { return catalog; }

    /** The category this child was listed in; null when read outside a category. */
    public final Category parent() { return parent; }

    /** The category the child is filed under (its family in the catalog); null when read outside a category. */
    public final Category familyCategory() { return parent; }

    public abstract String name();

    /** Path or url of the photo shown in lists. */
    public abstract String mainPhoto();

    /** The schematic photo; a child without one shows its main photo. */
    public String schematicPhoto() { return mainPhoto(); }

    public abstract boolean isHighlighted();

    public final void setParentSorting(final SortingOrder sorting) { parentSorting = sorting; }

    /** The sorting order, among the catalog's, that applies to this kind of child. */
    public abstract SortingOrder sortingOrder(ItemSorting sorting);

    /** Equality of what the subclasses add; called for children of the same type and id only. */
    public boolean equalsInternal(final CategoryChild child) { return true; }

    @Override
    public String sortingName() { return name(); }

    @Override
    public String sortingFamily() { return this instanceof Furniture ? ((Furniture) this).family() : null; }

    @Override
    public int sortingPosition() { return position; }

    /** By its parent category's children sorting (else the catalog's sorting of the child's kind), then by position and id. */
    @Override
    public int compareTo(final CategoryChild other) {
        int compare = parentSorting != null && parentSorting != SortingOrder.DEFAULT
                ? ItemSorting.compare(this, other, parentSorting)
                : catalog == null ? 0 : ItemSorting.compare(this, other, sortingOrder(catalog.sorting()));
        if (compare == 0) {
            compare = Integer.compare(position, other.position);
        }
        return compare != 0 ? compare : Long.compare(id, other.id);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CategoryChild)) {
            return false;
        }
        final CategoryChild other = (CategoryChild) o;
        return childType == other.childType && id == other.id && equalsInternal(other);
    }

    @Override
    public int hashCode() { return 31 * childType.hashCode() + Long.hashCode(id); }

    @Override
    public String toString() { return getClass().getSimpleName() + "{" + id + ", " + name + "}"; }

    /** The data a child is built from, shared by the subclasses' temporary data. */
    public static class CategoryChildTempData {
        public long id;
        public String name;
        public Catalog catalog;
        public int position;
        public Category parent;
    }
}
