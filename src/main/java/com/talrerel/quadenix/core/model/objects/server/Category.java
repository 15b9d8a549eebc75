/*
 * Holds one category as fields copied from a CategoryTempData. It is linked upward by a parent
 * reference and downward by a list of sub-categories that callers append after construction.
 * Furniture and capture counts from the temp data drive hasChildItems and hasSingleFurniture, and
 * the sub-category list also affects the latter. A collection id becomes a placeholder FCollection
 * holding only that id until setCollection replaces it. Equality and hashing use the id alone, and
 * ordering ties also end on the id.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.category.ParametricEntryPoint;
import com.talrerel.quadenix.core.model.interfaces.Collectionable;
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableSingle;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.Pair2;
import app.util.ScaleType;

/**
 * A category of a catalog: its sub-categories and the furnitures and captures it lists
 * (its children), sorted by its own children sorting.
 */
public class Category implements PhotoableSingle, Collectionable, Comparable<Category>, Serializable {
    private final long id;
    private final long parentId;
    private final String name;
    private final String reference;
    private final boolean isMainCategory;
    private final Catalog catalog;
    private final int position;
    private final String shortName;
    private final String subtitle;
    private final ScaleType photoStyle;
    private final ParametricEntryPoint parametricEntryPoint;
    private final SortingOrder childrenSorting;
    private final String url;
    private FCollection collection;
    private final int furnitureCount;
    private final int captureCount;
    /**
     * parentCategories follows this reference, not parentId.
     */
    private final Category parent;
    private final List<Category> categoryChildren = new ArrayList<>();
    private Photo photo;
    private boolean areDocumentsFilled;

    public Category(final CategoryTempData t) {
        this.id = t.id;
        this.parentId = t.parentId;
        this.name = t.name;
        this.reference = t.reference;
        this.isMainCategory = t.isMainCategory;
        this.catalog = t.catalog;
        this.position = t.position;
        this.shortName = t.shortName;
        this.subtitle = t.subtitle;
        this.photoStyle = t.photoStyle;
        this.parametricEntryPoint = t.parametricEntryPoint;
        this.childrenSorting = t.childrenSorting;
        this.url = t.url;
        // Only the id is filled, so the placeholder's other fields keep the defaults of
        // FCollection.CollectionTempData until setCollection supplies the full collection; a null
        // collectionId leaves collection null.
        if (t.collectionId != null) {
            final FCollection.CollectionTempData collectionData = new FCollection.CollectionTempData();
            collectionData.id = t.collectionId;
            this.collection = new FCollection(collectionData);
        }
        this.furnitureCount = t.furnitureCount;
        this.captureCount = t.captureCount;
        this.parent = t.parent;
    }

    public long id() { return id; }

    public String name() { return name; }

    public String reference() { return reference; }

    public String subtitle() { return subtitle; }

    @Override
    public FCollection collection() { return collection; }

    @Override
    public void setCollection(final FCollection collection) { this.collection = collection; }

    /** The collection's sales coefficient when the controller shows it; else null. */
    @Override
    public BigDecimal displayedSalesCoefficient() {
        // Null either when no collection is set or when the controller hides sales coefficients.
        return collection != null && Model.controller().displaySalesCoefficient() ? collection.salesCoefficient : null;
    }

    /** By position, then name, then id. */
    @Override
    public int compareTo(final Category other) {
        int result = Integer.compare(position, other.position);
        // Unlike Catalog, names compare case-sensitively here, and a null name on either side
        // skips straight to the id. Example: at equal positions, "Sofas" sorts before "beds"
        // because uppercase letters come before lowercase ones.
        if (result == 0 && name != null && other.name != null) {
            result = name.compareTo(other.name);
        }
        return result != 0 ? result : Long.compare(id, other.id);
    }

    public Catalog catalog() { return catalog; }

    public ScaleType photoStyle() { return photoStyle; }

    /** The order of the items this category lists; DEFAULT leaves each kind to its catalog sorting. */
    public SortingOrder childrenSorting() { return childrenSorting; }

    public ParametricEntryPoint parametricEntryPoint() { return parametricEntryPoint; }

    public String url() { return url; }

    /** True when the category links to a page of the company's site. */
    public boolean hasUrl() { return url != null && !url.isEmpty(); }

    /** This category and its parents, up to the root. */
    public List<Category> parentCategories() {
        final List<Category> parents = new ArrayList<>();
        // Example: C under B under root A gives [C, B, A]; the list always holds at least this
        // category.
        for (Category current = this; current != null; current = current.parent) {
            parents.add(current);
        }
        return parents;
    }

    /** True when the category lists furnitures or captures itself. */
    public boolean hasChildItems() { return furnitureCount > 0 || captureCount > 0; }

    /** True when the category lists exactly one furniture and nothing else. */
    public boolean hasSingleFurniture() { return furnitureCount == 1 && captureCount == 0 && categoryChildren.isEmpty(); }

    /**
     * A read-only view of the live list, so it reflects children appended later.
     */
    public List<Category> categoryChildren() { return Collections.unmodifiableList(categoryChildren); }

    /**
     * Appends in the given order with no duplicate check and no sorting, so callers must sort if
     * they need compareTo order.
     */
    public void addCategoryChildren(final List<Category> children) { categoryChildren.addAll(children); }

    @Override
    public Photo photo() { return photo; }

    @Override
    public void setPhoto(final Photo photo) { this.photo = photo; }

    @Override
    public boolean areDocumentsFilled() { return areDocumentsFilled; }

    @Override
    public void setDocumentsFilled() { areDocumentsFilled = true; }

    @Override
    public Pair2<String, Long> getFileableInfo() { return new Pair2<>("category", id); }

    @Override
    public boolean equals(final Object o) {
        // Every field but id is ignored, so the same category read under different parents is
        // equal.
        return o instanceof Category && ((Category) o).id == id;
    }

    @Override
    public int hashCode() { return Long.hashCode(id); }

    @Override
    public String toString() { return "Category{" + id + ", " + name + "}"; }

    /** A strongly typed shared repository of temporary data used in {@link Category} constructor. */
    public static class CategoryTempData {
        public long id;
        public long parentId;
        public String name;
        public String reference;
        public boolean isMainCategory;
        public Catalog catalog;
        public int position;
        public String shortName;
        public String subtitle;
        public ScaleType photoStyle;
        public ParametricEntryPoint parametricEntryPoint;
        public SortingOrder childrenSorting;
        public String url;
        public Long collectionId;
        public int furnitureCount;
        public int captureCount;
        public Category parent;
    }
}
