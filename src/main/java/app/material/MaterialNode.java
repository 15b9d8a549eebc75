/*
 * Material that carries the asset key it was described by and a list of names, and takes part in
 * the hierarchy as a child. Its renderer works on a copy of the material.
 */
package app.material;

import app.asset2.AssetKey;
import app.hierarchy.Parent;
import app.renderable.MaterialWrapper;
import collection.InnerArray;
import scene.node.Node2;

public final class MaterialNode extends NamedMaterial implements Parent.Child {
  public final AssetKey descriptor;
  public InnerArray<String> names;

  public MaterialNode(final AssetKey descriptor) {
    super();
    this.descriptor = descriptor;
  }

  @Override
  public Node2.Element2 createRenderer(final String nodeId) {
    // The renderer gets a new NamedMaterial built from this one, so later changes to the
    // renderer's material do not reach this node.
    return new MaterialWrapper(new NamedMaterial(this), nodeId, descriptor);
  }

  @Override
  public InnerArray<String> getNames() {
    return names;
  }
}
