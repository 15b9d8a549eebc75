/*
 * Size bounds for a parametric item, built from a temp data holder. Null fields in the holder can
 * be filled from a parent catalog's configuration, and any value still missing is stored as zero.
 * Alongside the configured depth, height and width bounds, the class keeps fixed "optissime"
 * bounds; two of these copy the configured depth range. The door count helpers divide a width by
 * the configured door sizes to give the smallest and largest number of doors.
 */
package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class ParametricConfiguration implements Serializable {

  public ParametricConfiguration(final ParametricTempData tempData) {
    this(tempData, null);
  }

  public final int maximumDoorCountFor(final BigDecimal width) {
    if (doorMinimumSize.signum() == 0) {
      return 1;
    }
    // Width is divided by the minimum door size, keeping the width's scale, with the legacy
    // rounding mode 1, ROUND_DOWN, and the result is then truncated. For example, 2000 / 608 gives
    // 3, and 2000.0 gives 3.2, which truncates to 3. The zero check above returns 1 rather than
    // dividing by zero.
    return Math.min(DOOR_COUNT_MAX, width.divide(doorMinimumSize, 1).intValue());
  }

  /**
   * The quotient is rounded up to a whole number. For width 2000 and a maximum of 908,
   * 2.2 rounds up to 3, for width 2000.0 as well. The result is
   * never below 2, except that a zero maximum size returns 0.
   */
  public final int minimumDoorCountFor(final BigDecimal width) {
    if (doorMaximumSize.signum() == 0) {
      return 0;
    }
    return Math.max(DOOR_COUNT_MIN, width.divide(doorMaximumSize, 0, RoundingMode.CEILING).intValue());
  }

  /**
   * When a parent is given, it fills only the fields still null in tempData, and tempData itself
   * is changed by this. A parent's fields are never null, so every field is non-null after a
   * merge. Without a parent, missing fields become zero.
   */
  public ParametricConfiguration(final ParametricTempData tempData, final Catalog parent) {
    if (parent != null) {
      tempData.mergeWith(parent.parametricConfiguration());
    }
    this.depthDefault = inputOrZero(tempData.depthDefault);
    this.depthMax = inputOrZero(tempData.depthMax);
    // These optissime depth bounds are not fixed like the other optissime values. They copy the
    // configured depth maximum and minimum after defaulting.
    this.optissimeDepthMax = depthMax;
    this.depthMin = inputOrZero(tempData.depthMin);
    this.optissimeDepthMin = depthMin;
    this.heightDefault = inputOrZero(tempData.heightDefault);
    this.heightMax = inputOrZero(tempData.heightMax);
    this.heightMin = inputOrZero(tempData.heightMin);
    this.widthDefault = inputOrZero(tempData.widtDefault);
    this.widthMax = inputOrZero(tempData.widthMax);
    this.widthMin = inputOrZero(tempData.widthMin);
    this.doorMaximumSize = inputOrZero(tempData.doorMaximumSize);
    this.doorMinimumSize = inputOrZero(tempData.doorMinimumSize);
  }

  private static BigDecimal inputOrZero(final BigDecimal input) {
    if (input == null) {
      return BigDecimal.ZERO;
    }
    return input;
  }

  /**
   * The quotient is rounded up to a whole number: 2400 / 608 = 3.9 becomes 4. A zero
   * singleDoorWidth throws ArithmeticException.
   */
  public static int optissimeNumberOfDoorsFor(
    final BigDecimal singleDoorWidth, final BigDecimal width) {
    return width.divide(singleDoorWidth, 0, RoundingMode.CEILING).intValue();
  }

  public final BigDecimal depthDefault;
  public final BigDecimal depthMax;
  public final BigDecimal optissimeDepthMax;
  public final BigDecimal depthMin;
  public final BigDecimal optissimeDepthMin;
  public final BigDecimal heightDefault;
  public final BigDecimal heightMax;
  public final BigDecimal heightMin;
  public final BigDecimal widthDefault;
  public final BigDecimal widthMax;
  public final BigDecimal widthMin;

  /** Maximum door width. */
  public final BigDecimal doorMaximumSize;

  /** Minimum door width. */
  public final BigDecimal doorMinimumSize;

  /** Default depth. */
  public final BigDecimal optissimeDepthDefault = BigDecimal.valueOf(400);

  /** Minimum height. **/
  public final BigDecimal optissimeHeightMin = BigDecimal.valueOf(2500);
  /** Maximum height. **/
  public final BigDecimal optissimeHeightMax = optissimeHeightMin;
  /** Default height. */
  public final BigDecimal optissimeHeightDefault = optissimeHeightMax;
  /** Minimum width. */
  public final BigDecimal optissimeWidthMin = BigDecimal.valueOf(1200);
  /** Maximum width. */
  public final BigDecimal optissimeWidthMax = BigDecimal.valueOf(5000);
  /** Default width. */
  public final BigDecimal optissimeWidthDefault = BigDecimal.valueOf(1200);

  /** Minimum width of a door. */
  public final BigDecimal optissimeDoorSizeMin = BigDecimal.valueOf(608);
  /** Maximum width of a door. */
  public final BigDecimal optissimeDoorSizeMax = BigDecimal.valueOf(908);

  private static final int DOOR_COUNT_MIN = 2;

  /**
   * Math.min against this bound never lowers an int, so maximumDoorCountFor is effectively
   * uncapped.
   */
  private static final int DOOR_COUNT_MAX = Integer.MAX_VALUE;

  /**
   * A mutable holder read once by the constructor. Fields left null are filled from a parent by
   * mergeWith, or otherwise become zero.
   */
  public static class ParametricTempData {

    public ParametricTempData() {}

    public BigDecimal depthDefault;
    public BigDecimal depthMax;
    public BigDecimal depthMin;
    public BigDecimal heightDefault;
    public BigDecimal heightMax;
    public BigDecimal heightMin;
    /**
     * widtDefault maps to widthDefault, both in mergeWith and in the constructor.
     */
    public BigDecimal widtDefault;
    public BigDecimal widthMax;
    public BigDecimal widthMin;
    public BigDecimal doorMaximumSize;
    public BigDecimal doorMinimumSize;

    /**
     * Copies each field from other only when this one is null, so values already set take
     * precedence. A null other throws NullPointerException as soon as any field here is null.
     */
    public final void mergeWith(final ParametricConfiguration other) {
      if (depthDefault == null) {
        depthDefault = other.depthDefault;
      }
      if (depthMax == null) {
        depthMax = other.depthMax;
      }
      if (depthMin == null) {
        depthMin = other.depthMin;
      }
      if (heightDefault == null) {
        heightDefault = other.heightDefault;
      }
      if (heightMax == null) {
        heightMax = other.heightMax;
      }
      if (heightMin == null) {
        heightMin = other.heightMin;
      }
      if (widtDefault == null) {
        widtDefault = other.widthDefault;
      }
      if (widthMax == null) {
        widthMax = other.widthMax;
      }
      if (widthMin == null) {
        widthMin = other.widthMin;
      }
      if (doorMaximumSize == null) {
        doorMaximumSize = other.doorMaximumSize;
      }
      if (doorMinimumSize == null) {
        doorMinimumSize = other.doorMinimumSize;
      }
    }
  }
}
