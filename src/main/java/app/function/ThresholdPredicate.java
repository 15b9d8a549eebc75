/*
 * Filter for computeBounds. Kind 0 keeps values strictly below the threshold, and any other kind
 * keeps values strictly above it, so equal values always fail.
 */
package app.function;

import app.iterable.FilterableIterable;

public final class ThresholdPredicate implements FilterableIterable.Predicate2 {
  public final int kind;
  public final float threshold;

  public ThresholdPredicate(float threshold, int kind) {
    this.kind = kind;
    this.threshold = threshold;
  }

  @Override
  public final boolean test(Object value) {
    switch (kind) {
      case 0:
        return ScaleBoundsTask.lessThan(threshold, (Float) value);
      default:
        return ScaleBoundsTask.greaterThan(threshold, (Float) value);
    }
  }
}
