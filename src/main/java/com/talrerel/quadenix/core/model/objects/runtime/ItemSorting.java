package com.talrerel.quadenix.core.model.objects.runtime;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.project.ProjectSorting;

import java.io.Serializable;
import java.math.BigDecimal;

/** Sorting orders a catalog gives for each kind of item it lists, and the comparison they imply. */
public class ItemSorting implements Serializable {
    /** An item that can be sorted by any sorting order. */
    public interface Sortable {
        String sortingName();

        BigDecimal sortingPrice();

        String sortingFamily();

        int sortingPosition();
    }

    /** Read once from the application, until invalidated. */
    private static ProjectSorting projectSorting;

    public SortingOrder accessories = SortingOrder.DEFAULT;
    public SortingOrder accessoryCategories = SortingOrder.DEFAULT;
    public SortingOrder assemblyLocations = SortingOrder.DEFAULT;
    public SortingOrder assemblyThemes = SortingOrder.DEFAULT;
    public SortingOrder categories = SortingOrder.DEFAULT;
    public SortingOrder dressingThemes = SortingOrder.DEFAULT;
    public SortingOrder furnitures = SortingOrder.DEFAULT;
    public SortingOrder furnitureVariants = SortingOrder.DEFAULT;
    public SortingOrder serverCaptures = SortingOrder.DEFAULT;
    public SortingOrder shadeCategories = SortingOrder.DEFAULT;
    public SortingOrder shades = SortingOrder.DEFAULT;
    public SortingOrder tags = SortingOrder.DEFAULT;
    public SortingOrder videos = SortingOrder.DEFAULT;
    public SortingOrder zones = SortingOrder.DEFAULT;

    public static ProjectSorting projectSorting() {
        if (projectSorting == null) {
            projectSorting = Model.instance().projectSorting();
        }
        return projectSorting;
    }

    /** To call when the user picks another project sorting. */
    public static void invalidateProjectSorting() {
        projectSorting = null;
    }

    /**
     * Compares two items by the given order; DEFAULT (or null) keeps them equal, so callers fall
     * back to their own comparison. Null names, families and prices come last.
     */
    public static int compare(final Sortable first, final Sortable second, final SortingOrder order) {
        if (order == null) {
            return 0;
        }
        switch (order) {
            case POSITION:
                return Integer.compare(first.sortingPosition(), second.sortingPosition());
            case NAME_ASC:
                return compareNullable(first.sortingName(), second.sortingName());
            case NAME_DSC:
                return compareNullableDescending(first.sortingName(), second.sortingName());
            case PRICE_ASC:
                return compareNullable(first.sortingPrice(), second.sortingPrice());
            case PRICE_DSC:
                return compareNullableDescending(first.sortingPrice(), second.sortingPrice());
            case FAMILY_ASC:
                return compareNullable(first.sortingFamily(), second.sortingFamily());
            case FAMILY_DSC:
                return compareNullableDescending(first.sortingFamily(), second.sortingFamily());
            default:
                return 0;
        }
    }

    private static <T extends Comparable<T>> int compareNullableDescending(final T first, final T second) {
        if (first == null || second == null) {
            return compareNullable(first, second);
        }
        return compareNullable(second, first);
    }

    private static <T extends Comparable<T>> int compareNullable(final T first, final T second) {
        if (first == null || second == null) {
            return first == second ? 0 : first == null ? 1 : -1;
        }
        if (first instanceof String) {
            return ((String) first).compareToIgnoreCase((String) second);
        }
        return first.compareTo(second);
    }
}
