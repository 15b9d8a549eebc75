/*
 * Picks one of two shared membership tests for filtering physic bodies by an integer mode: mode 0
 * asks the body isARoom, and every other mode calls PhysicBody.isNotRoom.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import app.iterable.FilterableIterable;

public final class PhysicBodyFlagPredicate implements FilterableIterable.Predicate2 {
  public static final PhysicBodyFlagPredicate ROOM = new PhysicBodyFlagPredicate(0);
  public static final PhysicBodyFlagPredicate ALTERNATE = new PhysicBodyFlagPredicate(1);

  public final int mode;

  public PhysicBodyFlagPredicate(final int mode) {
    this.mode = mode;
  }

  @Override
  public final boolean test(Object body) {
    // Any value but 0, negatives included, takes the default branch; elements must be PhysicBody
    // or the cast throws.
    switch (mode) {
      case 0:
        return ((PhysicBody) body).isARoom();
      default:
        return PhysicBody.isNotRoom((PhysicBody) body);
    }
  }
}
