package app.util2;

import java.util.Stack;

/** Holds the integer {@link #NONE} constant. */
public final class Defaults {

  /** Integer none value : zero. */
  public static final int NONE;

  static {
    // Assigned here rather than at the declaration, so NONE is not inlined into other classes as a
    // compile-time constant.
    NONE = 0;
    new Stack<>();
  }
}
