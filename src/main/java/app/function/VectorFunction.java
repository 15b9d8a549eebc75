/*
 * Maps each input vector to its Float dot product with the fixed vector. Both kinds call helpers
 * that compute the same product in the same argument order.
 */
package app.function;

import app.iterable.Mappable;
import app.math.vector.Vector32;

public final class VectorFunction implements Mappable.Mapper {
  public final Vector32 vector;
  public final int kind;

  public VectorFunction(Vector32 vector, int kind) {
    this.kind = kind;
    this.vector = vector;
  }

  @Override
  public final Object apply(Object input) {
    switch (kind) {
      case 0:
        return ScaleBoundsTask.dotOf(vector, (Vector32) input);
      default:
        return ScaleBoundsTask.dotOfF(vector, (Vector32) input);
    }
  }
}
