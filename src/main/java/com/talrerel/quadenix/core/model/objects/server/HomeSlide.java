/*
 * Abstract base for home slides, holding an id, a position, a photo and a documents-filled flag;
 * subclasses supply only the slide type. Equality needs the same runtime class and the same id,
 * and hashing mixes the id with the type. Ordering goes by position unless the id and type both
 * match.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.home_slides.HomeSlideType;
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableSingle;

import java.io.Serializable;

import app.util.DateUtils;

public abstract class HomeSlide
  implements Serializable, Comparable<HomeSlide>, PhotoableSingle {

  /** Constructor. */
  public HomeSlide(final long id, final int position) {
    this.id = id;
    this.position = position;
  }

  @Override
  public int hashCode() {
    int hashCode = 0;
    hashCode = DateUtils.combineHash(hashCode, id);
    hashCode = DateUtils.combineHash(hashCode, getType());
    return hashCode;
  }

  @Override
  public int compareTo(final HomeSlide other) {
    int comparison;

    // The id is compared first and the type ordinal breaks ties. If either differs, a different
    // position overrides the result: ids 5 and 3 at positions 1 and 2 give -1, following the
    // positions. Two slides with equal id and type return 0 without looking at position.
    comparison = DateUtils.compareNullable(id, other.id);
    if (comparison == 0) {
      comparison = DateUtils.compareNullable(getType().ordinal(), other.getType().ordinal());
    }
    if (comparison != 0) {
      final int comparisonPosition = DateUtils.compareNullable(position, other.position);
      if (comparisonPosition != 0) {
        return comparisonPosition;
      }
    }

    return comparison;
  }

  @Override
  public boolean areDocumentsFilled() {
    return areDocumentsFilled;
  }

  @Override
  public boolean equals(final Object o) {
    return o != null && o.getClass() == getClass() && ((HomeSlide) o).id() == id();
  }

  /** Type. */
  public abstract HomeSlideType getType();

  public long id() {
    return id;
  }

  @Override
  public Photo photo() {
    return photo;
  }

  @Override
  public void setDocumentsFilled() {
    areDocumentsFilled = true;
  }

  @Override
  public void setPhoto(final Photo photo) {
    this.photo = photo;
  }

  /** Id. */
  private final long id;
  /** Position. */
  private final int position;
  private boolean areDocumentsFilled;
  /** Photo. */
  private Photo photo;
}
