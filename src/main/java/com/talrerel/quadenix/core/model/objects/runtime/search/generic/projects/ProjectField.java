/*
 * Describes a project search field identified by its position, which the factory always builds
 * with null bounds. Ordering sorts by position and falls back to comparePredefinedData, while
 * equality and hashing extend the base ones with position. isValid checks a value against the
 * inherited numeric bounds.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects;

import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType;
import com.talrerel.quadenix.core.model.enums.fields.FieldType;
import com.talrerel.quadenix.core.model.enums.project.SearchField;
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Field;

import java.math.BigDecimal;

import app.util.DateUtils;

public final class ProjectField extends Field<SearchField> {

  private final int position;

  private ProjectField(
      final FieldType type,
      final FieldSearchType searchType,
      final int position,
      final SearchField predefinedSearchField,
      final BigDecimal minFilter,
      final BigDecimal maxFilter) {
    super(type, searchType, predefinedSearchField, minFilter, maxFilter);
    this.position = position;
  }

  public static ProjectField from(
      final FieldType type,
      final FieldSearchType searchType,
      final int position,
      final SearchField predefinedSearchField) {
    return new ProjectField(type, searchType, position, predefinedSearchField, null, null);
  }

  @Override
  public int compareTo(final Field<SearchField> that) {
    // The cast requires that to be a ProjectField, so any other Field subclass raises
    // ClassCastException.
    final int compare = DateUtils.compareNullable(position, ((ProjectField) that).position);
    if (compare == 0) {
      return comparePredefinedData(that);
    }
    return compare;
  }

  @Override
  public int hashCode() {
    return DateUtils.combineHash(super.hashCode(), position);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final ProjectField that = (ProjectField) obj;
    if (!DateUtils.equalsNullable(position, that.position)) {
      return false;
    }
    return true;
  }

  /**
   * Bounds are inclusive and a null bound is skipped: with min 10 and max 20, both 10 and 20 pass
   * while 21 fails at the max check. When a bound is set, value must be non-null, since
   * BigDecimal.compareTo rejects null.
   */
  public boolean isValid(final BigDecimal value) {
    if (numericMinValue != null) {
      if (numericMinValue.compareTo(value) > 0) {
        return false;
      }
    }
    if (numericMaxValue != null) {
      if (numericMaxValue.compareTo(value) < 0) {
        return false;
      }
    }
    return true;
  }
}
