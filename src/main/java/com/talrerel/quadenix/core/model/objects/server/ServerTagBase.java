/*
 * Shared base for ServerTag and ServerTags. It keeps the owning catalog and the tag kind, and
 * implements compareTo, equals and hashCode through the subclasses' simpleCompareTo and
 * hashCodeInternal. Ordering follows the catalog's tag sorting order, which is looked up lazily
 * and then cached.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;

import java.io.Serializable;
import java.math.BigDecimal;

public abstract class ServerTagBase implements Comparable<ServerTagBase>, Serializable, ItemSorting.Sortable {
    private final Catalog catalog;
    private final ServerTagType type;
    private SortingOrder cachedSorting;

    public ServerTagBase(final Catalog catalog,
                         final ServerTagType type) {
        this.catalog = catalog;
        this.type = type;
    }

    public enum ServerTagType {
        CATEGORIZED,
        SIMPLE
    }

    @Override
    public BigDecimal sortingPrice() {
        return BigDecimal.ZERO;
    }

    private SortingOrder sortingOrder() {
        // The order is read from the catalog on first use and kept. While the catalog has none,
        // the lookup repeats on each call and NAME_ASC is used instead.
        if (cachedSorting == null) {
            cachedSorting = catalog.sorting().tags;
        }
        return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
    }

    @Override
    public int compareTo(final ServerTagBase other) {
        final int simpleCompare = this.simpleCompareTo(other);
        // The catalog order is consulted only when simpleCompareTo already differs. If
        // ItemSorting.compare ties, the simple result decides, and a 0 from simpleCompareTo is
        // returned as it is.
        if (simpleCompare != 0) {
            final int sortingRet = ItemSorting.compare(this, other, sortingOrder());
            if (sortingRet != 0) {
                return sortingRet;
            }
        }
        return simpleCompare;
    }

    public final Catalog catalog() {
        return catalog;
    }

    @Override
    public final boolean equals(Object o) {
        // Equal means the same runtime class and a simpleCompareTo of 0, which is the same sorting
        // name for both subclasses.
        return o != null
                && o.getClass() == this.getClass()
                && simpleCompareTo((ServerTagBase) o) == 0;
    }

    @Override
    public final int hashCode() {
        return hashCodeInternal();
    }
    public abstract int hashCodeInternal();

    public abstract int simpleCompareTo(ServerTagBase other);

    public final ServerTagType type() {
        return type;
    }
}
