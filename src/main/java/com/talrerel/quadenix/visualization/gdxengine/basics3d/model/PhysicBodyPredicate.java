/*
 * Tests each element of a sequence against one fixed reference form, the integer mode picking the
 * check. Mode 0 calls overlaps, mode 1 calls isNotContainedIn, and any other value calls
 * intersects.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import app.geometry.Form;
import app.geometry.OrientedBox;

import app.iterable.FilterableIterable;

public final class PhysicBodyPredicate implements FilterableIterable.Predicate2 {
  public final int mode;
  public final Form reference;

  public PhysicBodyPredicate(final Form reference, final int mode) {
    this.mode = mode;
    this.reference = reference;
  }

  @Override
  public final boolean test(Object body) {
    // Only mode 1 needs OrientedBox elements; the other modes accept any Form.
    switch (mode) {
      case 0:
        return PhysicBody.overlaps(reference, (Form) body);
      case 1:
        return PhysicBody.isNotContainedIn(reference, (OrientedBox) body);
      default:
        return PhysicBody.intersects(reference, (Form) body);
    }
  }
}
