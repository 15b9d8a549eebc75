/*
 * Records a camera's position, direction, up vector and a center point into four vectors owned by
 * the snapshot, filled through cpy when it is constructed. The getters hand out those same vector
 * objects, so a caller that changes one also changes the snapshot.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip;

import app.render4.Spatial;
import app.math.vector.Vector32;

class CameraDataSnapshot {

  private final Vector32 camPos;
  private final Vector32 camDir;
  private final Vector32 camUp;
  private final Vector32 camCenter;

  public CameraDataSnapshot(final Spatial cam, final Vector32 center) {
    super();
    camPos = new Vector32(0, 0, 0);
    camDir = new Vector32(0, 0, 0);
    camUp = new Vector32(0, 0, 0);
    camCenter = new Vector32(0, 0, 0);
    set(cam, center);
  }

  private void set(final Spatial cam, final Vector32 center) {
    camCenter.cpy(center);
    this.camPos.cpy(cam.getPosition());
    this.camDir.cpy(cam.getDirection());
    this.camUp.cpy(cam.getUp());
  }

  public Vector32 getCamCenter() {
    return camCenter;
  }

  public Vector32 getCamDir() {
    return camDir;
  }

  public Vector32 getCamPos() {
    return camPos;
  }

  public Vector32 getCamUp() {
    return camUp;
  }
}
