/*
 * Adds a list of asset keys, a count, a selected index and three dimensions to a model built by
 * the short constructor.
 */
package com.talrerel.quadenix.visualization.gdxengine.interfaces;

import app.asset2.AssetKey;
import collection.InnerArray;

public final class SizedModel3D extends Model3D {
  public InnerArray<AssetKey> items;
  public int itemCount;
  /**
   * Starts at -1, outside every index of items.
   */
  public int selectedIndex = -1;
  public float width;
  public float height;
  public float depth;

  public SizedModel3D(AssetKey primary, AssetKey secondary, Type type, String name) {
    super(primary, secondary, type, name);
  }
}
