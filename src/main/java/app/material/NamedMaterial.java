/*
 * libGDX Material with an extra label string. Only the NamedMaterial copy constructor carries the
 * label over. copy() uses that constructor, so copies keep both the subtype and the label. Every
 * other constructor leaves label null.
 */
package app.material;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;

public class NamedMaterial extends Material {
  public String label;

  public NamedMaterial(String id) {
    super(id);
  }

  public NamedMaterial(NamedMaterial namedMaterial) {
    super(namedMaterial);
    label = namedMaterial.label;
  }

  public NamedMaterial(Material another) {
    super(another);
  }

  public NamedMaterial(Attribute... attributes) {
    super(attributes);
  }

  public NamedMaterial(String id, Attribute... attributes) {
    super(id, attributes);
  }

  @Override
  public final Material copy() {
    return new NamedMaterial(this);
  }
}
