/*
 * Maps a Model3DObj to its depth field as an int through the shared INSTANCE; any other argument
 * type fails the cast with ClassCastException.
 */
package app.commands;

import app.scene4.Model3DObj;
import java.util.function.ToIntFunction;

public final class ElementIdFunction implements ToIntFunction {
  public static final ElementIdFunction INSTANCE = new ElementIdFunction();

  @Override
  public final int applyAsInt(final Object m3DObj) {
    return ((Model3DObj) m3DObj).depth;
  }
}
