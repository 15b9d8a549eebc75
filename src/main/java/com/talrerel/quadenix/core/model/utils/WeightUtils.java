package com.talrerel.quadenix.core.model.utils;

import com.talrerel.quadenix.core.model.interfaces.Weightable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Weight utilities.
 */
public final class WeightUtils {
  // - CONSTRUCTOR

  /**
   * Private constructor.
   */
  private WeightUtils() {
    // Shouldn't be instantiated.
  }

  // - INTERFACE

  /**
   * Weight sum of a list of objects.
   * @param weightables List of {@link Weightable}.
   * @return Sum of the weights, or {@code null} if it is zero.
   */
  public static BigDecimal weightSum(List<Weightable> weightables) {
    BigDecimal sum = BigDecimal.ZERO.setScale(5, RoundingMode.HALF_EVEN);

    for (Weightable weightable : weightables) {
      BigDecimal w = weightable.weight();
      if (w != null) {
        sum = sum.add(w);
      }
    }
    // An empty list, all-null weights or weights summing to zero return null rather than 0.
    if (sum.compareTo(BigDecimal.ZERO) != 0) {
      // Rounded to three decimals, HALF_EVEN: 1.2345 gives 1.234, 1.2355 gives 1.236.
      return sum.setScale(3, RoundingMode.HALF_EVEN);
    } else {
      return null;
    }
  }
}
