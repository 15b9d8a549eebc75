/*
 * Describes a furniture variant that sorts by its catalog's variant rules, then by position, then
 * by id, and gives ItemSorting its name and position but no price or family. Equality uses the id
 * alone.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A variant of a furniture (one of its finishes the user picks in the recap), ordered by the
 * catalog's variant sorting, then by position. Its text is its name, as lists show it.
 */
public class FurnitureVariant implements Comparable<FurnitureVariant>, Serializable, ItemSorting.Sortable {
    private final long id;
    private final Catalog catalog;
    private final String reference;
    private final String name;
    private final int position;
    private final boolean isDefault;

    public FurnitureVariant(final long id, final Catalog catalog, final String reference, final String name,
                            final int position, final boolean isDefault) {
        this.id = id;
        this.catalog = catalog;
        this.reference = reference;
        this.name = name;
        this.position = position;
        this.isDefault = isDefault;
    }

    public long id() { return id; }

    public Catalog catalog() { return catalog; }

    public String reference() { return reference; }

    public String name() { return name; }

    public int position() { return position; }

    /** True for the variant a furniture starts with. */
    public boolean isDefault() { return isDefault; }

    @Override
    public String sortingName() { return name; }

    /**
     * Every variant gives zero here and no family below, so these criteria cannot tell two
     * variants apart.
     */
    @Override
    public BigDecimal sortingPrice() { return BigDecimal.ZERO; }

    @Override
    public String sortingFamily() { return null; }

    @Override
    public int sortingPosition() { return position; }

    @Override
    public int compareTo(final FurnitureVariant other) {
        // Only this variant's catalog chooses the rules; without a catalog the step is skipped and
        // position decides.
        int compare = catalog == null ? 0 : ItemSorting.compare(this, other, catalog.sorting().furnitureVariants);
        if (compare == 0) {
            compare = Integer.compare(position, other.position);
        }
        // The id is the last tie-break, so variants with different ids never compare as 0:
        // positions 3 and 3 with ids 10 and 12 give a negative result.
        return compare != 0 ? compare : Long.compare(id, other.id);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof FurnitureVariant && ((FurnitureVariant) o).id == id;
    }

    @Override
    public int hashCode() { return Long.hashCode(id); }

    @Override
    public String toString() { return name; }
}
