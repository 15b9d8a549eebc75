/*
 * Builds a search field from a ProductSheetField, which supplies the type, search type and
 * predefined field passed to the base Field, plus optional numeric bounds. Ordering, equality and
 * hashing add the sheet field on top of the base behaviour.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures;

import com.talrerel.quadenix.core.model.enums.furniture.SearchField;
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Field;
import com.talrerel.quadenix.core.model.objects.server.ProductSheetField;

import java.math.BigDecimal;

import app.util.DateUtils;

public final class FurnitureField extends Field<SearchField> {

  public final ProductSheetField productSheetField;

  /**
   * The sheet field is dereferenced while calling super, so a null one fails at construction, and
   * equals can rely on it being non-null.
   */
  private FurnitureField(
      final ProductSheetField productSheetField,
      final BigDecimal minValue,
      final BigDecimal maxValue) {
    super(
        productSheetField.type(),
        productSheetField.searchType(),
        productSheetField.predefinedSearchField(),
        minValue,
        maxValue);
    this.productSheetField = productSheetField;
  }

  public static FurnitureField from(
      final ProductSheetField field,
      final BigDecimal minFilter,
      final BigDecimal maxFilter) {
    return new FurnitureField(field, minFilter, maxFilter);
  }

  public static FurnitureField from(final ProductSheetField field) {
    return new FurnitureField(field, null, null);
  }

  @Override
  public int compareTo(final Field<SearchField> that) {
    // The cast requires the other field to be a FurnitureField, and comparePredefinedData only
    // breaks ties between equal sheet fields.
    final int compare =
        DateUtils.compareNullable(
            productSheetField, ((FurnitureField) that).productSheetField);
    return compare == 0 ? comparePredefinedData(that) : compare;
  }

  @Override
  public int hashCode() {
    return DateUtils.combineHash(super.hashCode(), productSheetField);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final FurnitureField that = (FurnitureField) obj;
    if (!productSheetField.equals(that.productSheetField)) {
      return false;
    }
    return true;
  }
}
