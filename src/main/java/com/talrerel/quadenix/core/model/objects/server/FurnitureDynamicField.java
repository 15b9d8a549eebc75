package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;
import java.math.BigDecimal;

/** The value a furniture gives to one of the catalog's product sheet fields. */
public class FurnitureDynamicField implements Serializable {
    private final long id;
    private final long furnitureId;
    private final long dynamicFieldItemId;
    private final String textValue;
    private final BigDecimal numericValue;
    /** The product sheet field this value is for; null until the data layer links it. */
    private ProductSheetField linkedItem;

    public FurnitureDynamicField(final FurnitureDynamicFieldTempData data) {
        this.id = data.id;
        this.furnitureId = data.furnitureId;
        this.dynamicFieldItemId = data.dynamicFieldItemId;
        this.textValue = data.textValue;
        this.numericValue = data.numericValue;
    }

    public long id() { return id; }

    public long furnitureId() { return furnitureId; }

    /** The id of the product sheet field. */
    public long dynamicFieldId() { return dynamicFieldItemId; }

    public String textValue() { return textValue; }

    public BigDecimal numericValue() { return numericValue; }

    public ProductSheetField linkedItem() { return linkedItem; }

    public void setLinkedItem(final ProductSheetField linkedItem) { this.linkedItem = linkedItem; }

    /** A strongly typed shared repository of temporary data used in {@link FurnitureDynamicField} constructor. */
    public static class FurnitureDynamicFieldTempData {
        public long id;
        public long furnitureId;
        public long dynamicFieldItemId;
        public String textValue;
        public BigDecimal numericValue;
    }
}
