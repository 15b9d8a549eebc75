/*
 * Stores one Vector22 array that can be set, read, cleared to null or shared with another holder.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments.drafts;

import app.math.vector.Vector22;

import java.io.Serializable;

public class WhitePagePoints implements Serializable {
  private Vector22[] points;

  public final void copyIn(WhitePagePoints dest) {
    // Shares the array itself, not a copy, so element edits show in both.
    dest.points = this.points;
  }

  public final void setPoints(Vector22[] points) {
    this.points = points;
  }

  public final Vector22[] points() {
    return points;
  }

  public final void clear() {
    points = null;
  }
}
