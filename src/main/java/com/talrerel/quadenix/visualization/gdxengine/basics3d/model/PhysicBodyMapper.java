/*
 * Maps each element of a sequence to a distance measured from one fixed reference form and vector.
 * Mode 0 casts elements to OrientedBox for measureDistance; any other mode takes them as general
 * Form for measureFormDistance.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import app.geometry.Form;
import app.geometry.OrientedBox;

import app.iterable.Mappable;

import app.math.vector.Vector32;

public final class PhysicBodyMapper implements Mappable.Mapper {
  public final int mode;
  public final Form reference;
  public final Vector32 vector;

  public PhysicBodyMapper(final Form reference, final Vector32 vector, final int mode) {
    this.mode = mode;
    this.reference = reference;
    this.vector = vector;
  }

  @Override
  public final Object apply(final Object forms) {
    // The reference and vector stay the same across every element, so one mapper serves one whole
    // pass.
    switch (mode) {
      case 0:
        return PhysicBody.measureDistance(reference, vector, (OrientedBox) forms);
      default:
        return PhysicBody.measureFormDistance(reference, vector, (Form) forms);
    }
  }
}
