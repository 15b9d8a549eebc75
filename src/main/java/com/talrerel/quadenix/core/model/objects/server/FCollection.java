/*
 * Holds a provider's collection of furnitures as an immutable snapshot built from a mutable
 * CollectionTempData holder. The constructor copies every field across once, so later assignments
 * on the data object do not reach the collection. Two collections are equal when their ids match,
 * whatever their other fields.
 */
package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;
import java.math.BigDecimal;

/** A collection of furnitures (a range of a provider), with the sales coefficient of its prices. */
public class FCollection implements Serializable {
    private final long id;
    private final String reference;
    private final String name;
    private final String observation;
    private final String technicalInformation;
    private final String technicalDescription;
    private final String style;
    /**
     * Boxed, so unlike id it can hold null.
     */
    private final Long providerId;
    private final String providerName;
    private final String designerName;
    private final String congres;
    private final boolean isActive;
    private final boolean isWebSendingEnabled;
    /** Null when the collection has none. */
    public final BigDecimal salesCoefficient;

    public FCollection(final CollectionTempData data) {
        this.id = data.id;
        this.reference = data.reference;
        this.name = data.name;
        this.observation = data.observation;
        this.technicalInformation = data.technicalInformation;
        this.technicalDescription = data.technicalDescription;
        this.style = data.style;
        this.providerId = data.providerId;
        this.providerName = data.providerName;
        this.designerName = data.designerName;
        this.congres = data.congres;
        this.isActive = data.isActive;
        this.isWebSendingEnabled = data.isWebSendingEnabled;
        this.salesCoefficient = data.salesCoefficient;
    }

    public long id() { return id; }

    public String reference() { return reference; }

    public String name() { return name; }

    @Override
    public boolean equals(final Object o) {
        // Only id is compared, matching hashCode: a collection with id 7 equals any other with id
        // 7 even if its name or coefficient differs.
        return o instanceof FCollection && ((FCollection) o).id == id;
    }

    @Override
    public int hashCode() { return Long.hashCode(id); }

    /** A strongly typed shared repository of temporary data used in {@link FCollection} constructor. */
    public static class CollectionTempData {
        public long id;
        public String reference;
        public String name;
        public String observation;
        public String technicalInformation;
        public String technicalDescription;
        public String style;
        public Long providerId;
        public String providerName;
        public String designerName;
        public String congres;
        /**
         * Both flags start true, so data that never sets them gives an active collection that
         * allows web sending.
         */
        public boolean isActive = true;
        public boolean isWebSendingEnabled = true;
        public BigDecimal salesCoefficient;
    }
}
