/*
 * A point of information identified by a long id, with a name, a description, a catalog id, a list
 * of internal POI strings and a photo list. Equality, hashing and ordering use only the id. The
 * photo list starts empty and is filled through the list that photos() returns. setDocumentsFilled
 * marks that filling as done, and the flag never resets.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableMultiple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.DateUtils;
import app.util.Pair2;

/** Point of information. */
public class PointOfInformation
  implements Serializable, Comparable<PointOfInformation>, PhotoableMultiple {

  public PointOfInformation(
    final long id,
    final String name,
    final String description,
    final int catalogId,
    final List<String> internalPois) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.catalogId = catalogId;
    // The list is kept as passed, not copied, so later changes made by the caller show through
    // getInternalPois.
    this.internalPois = internalPois;
  }

  @Override
  public int compareTo(final PointOfInformation other) {
    return DateUtils.compareNullable(id, other.id);
  }

  @Override
  public boolean areDocumentsFilled() {
    return areDocumentsFilled;
  }

  @Override
  public boolean equals(final Object o) {
    // Only exact PointOfInformation instances match, not subclasses.
    if (o == null || o.getClass() != PointOfInformation.class) {
      return false;
    }
    final PointOfInformation other = (PointOfInformation) o;
    return other.id == id;
  }

  public int getCatalogId() {
    return catalogId;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("pointofinformation", id);
  }

  public List<String> getInternalPois() {
    return internalPois;
  }

  public String getName() {
    return name;
  }

  @Override
  public int hashCode() {
    int hashCode = 0;
    hashCode = DateUtils.combineHash(hashCode, id);
    return hashCode;
  }

  /** Id. */
  public long id() {
    return id;
  }

  /** Photos. */
  @Override
  public List<Photo> photos() {
    // Returns the live list, so callers add photos directly to it.
    return photos;
  }

  @Override
  public void setDocumentsFilled() {
    this.areDocumentsFilled = true;
  }

  /** Id. */
  private final long id;
  private boolean areDocumentsFilled;

  /** Name. */
  private final String name;

  /** Description. */
  private final String description;

  /** Catalog id. */
  private final int catalogId;

  /** Photos. */
  private final List<Photo> photos = new ArrayList<>();

  /** Internal POIs. */
  private final List<String> internalPois;
}
