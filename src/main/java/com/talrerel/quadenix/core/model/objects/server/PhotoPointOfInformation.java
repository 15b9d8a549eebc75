/*
 * A point on a photo, given by an id, x and y coordinates, and two linked ids. The id alone drives
 * equality, hashing and ordering, so points with equal ids but different coordinates are equal.
 */
package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;

import z5.Resolution;

/** Photo point. */
public class PhotoPointOfInformation implements Serializable, Comparable<PhotoPointOfInformation> {

  /** Constructor from raw params. */
  public PhotoPointOfInformation(
    final int id, final int x, final int y, final int furnitureId, final int trendId) {
    this.id = id;
    this.x = x;
    this.y = y;
    this.furnitureId = furnitureId;
    this.trendId = trendId;
  }

  @Override
  public int compareTo(final PhotoPointOfInformation o) {
    // Orders ascending by id, so 3 sorts before 7.
    return Integer.valueOf(getId()).compareTo(Integer.valueOf(o.getId()));
  }

  @Override
  public boolean equals(final Object o) {
    if (o == null || o.getClass() != PhotoPointOfInformation.class) {
      return false;
    }
    final PhotoPointOfInformation other = (PhotoPointOfInformation) o;
    return other.getId() == getId();
  }

  public int getFurnitureId() {
    return furnitureId;
  }

  public int getId() {
    return id;
  }

  /** Position built from the x and y coordinates. */
  public Resolution getLocation() {
    // A new Resolution is built from the stored coordinates on each call.
    return new Resolution(x, y);
  }

  public int getTrendId() {
    return trendId;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  @Override
  public int hashCode() {
    // Matches equals, which also looks only at the id.
    return getId();
  }

  /** Meta-id. */
  private final int id;

  /** Coordinates. */
  private final int x;
  private final int y;
  /** Furniture meta-id. */
  private final int furnitureId;
  /** Trend meta-id. */
  private final int trendId;
}
