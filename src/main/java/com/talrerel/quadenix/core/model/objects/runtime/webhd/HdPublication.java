/*
 * Describes one rendered publication: its creation time, angle settings, scene, directory, and
 * standard and HD dimensions. Identity for equals and hashCode is creation time plus directory
 * only, and compareTo orders by creation time then directory, which HdPublications uses to choose
 * among matches.
 */
package com.talrerel.quadenix.core.model.objects.runtime.webhd;

import java.io.Serializable;

import app.util.DateUtils;

public class HdPublication implements Comparable<HdPublication>, Serializable {

  private final long createdAt;

  public final boolean isFixedAngle;
  public final Integer angle;
  public final String scene;
  /**
   * When no HD size is known these hold the standard size, so readers can use them without
   * checking isHdVersionAvailable.
   */
  public final int sdWidth, hdWidth;
  public final int sdHeight, hdHeight;
  public final boolean isHdVersionAvailable;
  public final String directory;

  public HdPublication(
      final long createdAt,
      final boolean isFixedAngle,
      final Integer angle,
      final String scene,
      final int sdWidth,
      final int sdHeight,
      final Integer hdWidth,
      final Integer hdHeight,
      final String directory) {
    this.createdAt = createdAt;
    this.isFixedAngle = isFixedAngle;
    this.angle = angle;
    this.scene = scene;
    this.sdWidth = sdWidth;
    this.sdHeight = sdHeight;
    // Both HD dimensions are needed: if either is null, both fall back to the standard size and
    // the HD flag is false, so 800x600 with hdWidth 1600 and hdHeight null gives 800x600.
    if (hdWidth != null && hdHeight != null) {
      this.hdWidth = hdWidth;
      this.hdHeight = hdHeight;
      this.isHdVersionAvailable = true;
    } else {
      this.hdWidth = sdWidth;
      this.hdHeight = sdHeight;
      this.isHdVersionAvailable = false;
    }
    this.directory = directory;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    HdPublication that = (HdPublication) o;

    // Two publications with the same createdAt and directory are equal even if angle, scene or
    // sizes differ.
    return createdAt == that.createdAt && DateUtils.equalsNullable(directory, that.directory);
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = DateUtils.combineHash(result, createdAt);
    return DateUtils.combineHash(result, directory);
  }

  @Override
  public String toString() {
    return "HdPublication{"
        + "createdAt="
        + createdAt
        + ", isFixedAngle="
        + isFixedAngle
        + ", angle="
        + angle
        + ", scene='"
        + scene
        + '\''
        + ", sdWidth="
        + sdWidth
        + ", sdHeight="
        + sdHeight
        + ", hdWidth="
        + hdWidth
        + ", hdHeight="
        + hdHeight
        + ", isHdVersionAvailable="
        + isHdVersionAvailable
        + ", directory='"
        + directory
        + '\''
        + '}';
  }

  @Override
  public int compareTo(final HdPublication that) {
    // Arguments are passed as (that, this), reversing the creation-time order relative to the
    // directory comparison below.
    final int datesComparison = DateUtils.compareNullable(that.createdAt, this.createdAt);
    if (datesComparison != 0) {
      return datesComparison;
    }

    return DateUtils.compareStrings(this.directory, that.directory);
  }
}
