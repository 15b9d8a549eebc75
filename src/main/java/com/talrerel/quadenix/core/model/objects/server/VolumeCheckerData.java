package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;
import java.math.BigDecimal;

import app.math.vector.Vector32;

/** Only the data, without any reference to core database objects. */
public class VolumeCheckerData implements Serializable {
  private final BigDecimal sizeX;
  private final BigDecimal sizeY;
  private final BigDecimal sizeZ;

  private final BigDecimal offsetX;
  private final BigDecimal offsetY;
  private final BigDecimal offsetZ;

  public VolumeCheckerData(final VolumeCheckerDataTempData tempData) {
    sizeX = tempData.sizeX;
    sizeY = tempData.sizeY;
    sizeZ = tempData.sizeZ;
    offsetX = tempData.offsetX;
    offsetY = tempData.offsetY;
    offsetZ = tempData.offsetZ;
  }

  /**
   * Builds a new Vector32 on each call, narrowing each size to float. A size left null in the temp
   * data throws NullPointerException here.
   */
  public final Vector32 dimensions() {
    return new Vector32(sizeX.floatValue(), sizeY.floatValue(), sizeZ.floatValue());
  }

  public final Vector32 offset() {
    return new Vector32(offsetX.floatValue(), offsetY.floatValue(), offsetZ.floatValue());
  }

  /**
   * Mutable builder. Fill the public fields, then pass it to the constructor, which keeps the same
   * BigDecimal references.
   */
  public static final class VolumeCheckerDataTempData {
    public BigDecimal sizeX;
    public BigDecimal sizeY;
    public BigDecimal sizeZ;

    public BigDecimal offsetX;
    public BigDecimal offsetY;
    public BigDecimal offsetZ;

    /**
     * Overwrites all six fields, including with nulls held by checkerData.
     */
    public final void mergeWith(final VolumeCheckerData checkerData) {
      sizeX = checkerData.sizeX;
      sizeY = checkerData.sizeY;
      sizeZ = checkerData.sizeZ;
      offsetX = checkerData.offsetX;
      offsetY = checkerData.offsetY;
      offsetZ = checkerData.offsetZ;
    }
  }
}
