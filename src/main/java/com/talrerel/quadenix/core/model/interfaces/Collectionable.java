package com.talrerel.quadenix.core.model.interfaces;

import com.talrerel.quadenix.core.model.objects.server.FCollection;

/** An item that belongs to a collection. */
public interface Collectionable {
    FCollection collection();

    void setCollection(FCollection collection);

    /** The collection's sales coefficient, where it is to be shown; else null. */
    java.math.BigDecimal displayedSalesCoefficient();
}
