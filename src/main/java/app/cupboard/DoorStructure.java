/*
 * Holds the geometry a door is built from: its size, the inner width, an offset, and the male,
 * front and traverse anchor lists. The full constructor loads the male profile named by the
 * model's primary shape, shifted by the label's offset. It then loads the anchors of each linked
 * part through loadAnchors and derives width from the male profile's extent.
 */
package app.cupboard;

import com.talrerel.quadenix.visualization.gdxengine.interfaces.SizedModel3D;

import anchorfile.AnchorFile;
import profile.ProfileShape;
import app.engine.EngineManager;
import app.math.vector.Vector32;
import app.asset2.AssetKey;
import app.asset2.AssetSpec;
import collection.InnerArray;
import cupboard.model.CupboardConfig;
import cupboard.model.CupboardMaterials;
import model.parttype.PartType;

import java.util.TreeMap;

/**
 * All the {@link DoorStructure} properties
 */
public final class DoorStructure {
  public final Vector32 size = new Vector32(0, 0, 0);
  public float width;
  public final Vector32 offset = new Vector32(0, 0, 0);
  /**
   * Keys ignore case, so part names differing only in case share one entry.
   */
  public final TreeMap<String, InnerArray<Vector32>> traverseAnchors = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  public InnerArray<Vector32> maleAnchor;
  public InnerArray<Vector32> frontAnchors;

  public DoorStructure() {
    // Empty
  }

  public DoorStructure(SizedModel3D model3D, float width, float height, CupboardMaterials materials) {
    offset.cpy(CupboardConfig.offsetFor(model3D.label));
    size.setValues(width, height, 10);

    String doorPartPath = model3D.primaryShape.name;
    AssetSpec asset = new AssetSpec(doorPartPath, null, ProfileShape.class, false);

    AnchorFile doorAnchors = (AnchorFile) EngineManager.getSettings()
      .load(asset);
    maleAnchor = AnchorFile.offsetAnchors(doorAnchors.anchors, offset);
    loadAnchors(model3D.items);
    materials.label = doorAnchors.label;

    // Half the male extent's y, less offset.y, comes off each side: size.x 600, extent y 40 and
    // offset.y 5 give 600 - (20 - 5) * 2 = 570.
    this.width = (size.x - (AnchorFile.extent(maleAnchor).y / 2.0f - offset.y) * 2);
  }

  /**
   * @param stamps is the array of {@link AssetKey} referencing the linked parts, from which the door anchors are
   *               loaded.
   */
  public final void loadAnchors(InnerArray<AssetKey> stamps) {
    // Loading anchors
    boolean firstTraverse = true;
    for (final AssetKey child : stamps) {
      PartType type = PartType.defineType(child.name);
      if (type != null) {
        // Drops everything from the first dot; a name with no dot, or one starting with a dot, is
        // kept whole.
        int sp = child.name.indexOf('.');
        String name = sp > 0 ? child.name.substring(0, sp) : child.name;
        final AnchorFile m = (AnchorFile) EngineManager.getSettings().load(child);

        InnerArray<Vector32> anchors = AnchorFile.offsetAnchors(m.anchors, CupboardConfig.offsetFor(name));
        switch (type) {
          case DOOR_HORIZONTAL:
            this.frontAnchors = anchors;
            break;
          case DOOR_TRAVERSE:
            // Traverse anchors from an earlier call are cleared only once a traverse part is
            // found, so a list without one keeps the old entries.
            if (firstTraverse) {
              traverseAnchors.clear();
              firstTraverse = false;
            }
            traverseAnchors.put(m.source.name, anchors);
            break;
          default:
        }
      }
    }
  }

  public static final class Builder {
    public final InnerArray<String> parts = new InnerArray<>();
    public String railsName;

    public Builder() {
    }
  }
}
