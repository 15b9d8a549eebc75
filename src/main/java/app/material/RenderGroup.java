/*
 * Holds the materials that come from one asset as hierarchy children, keyed by its own copy of
 * that asset's key. A separate untyped list collects resources that dispose() releases together.
 */
package app.material;

import app.asset2.AssetKey;
import app.hierarchy.Parent;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import shade.InnerShade;

/**
 * Groups materials to ease disposal
 */
public final class RenderGroup implements Parent, Disposable, InnerShade {
  public final AssetKey config;
  public final Array disposables;
  public final Array<MaterialNode> children;

  public RenderGroup(final AssetKey meshDescriptor) {
    disposables = new Array();
    children = new Array();
    // The key is copied rather than stored, so the group keeps its own key object.
    config = new AssetKey(meshDescriptor);
  }

  @Override
  public void dispose() {
    // Each entry is cast to Disposable before it is released, so anything added to disposables
    // must implement it.
    for (final Object disposable : disposables) {
      ((Disposable) disposable).dispose();
    }
  }

  /** The key of the shade file the materials come from. */
  @Override
  public AssetKey getKey() {
    return config;
  }

  @Override
  public String toString() {
    return config.name;
  }

  @Override
  public Iterable<? extends Child> getChildren() {
    return children;
  }
}
