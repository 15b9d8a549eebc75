/*
 * Holds the mutable state of one placeable 3D model: two asset keys, a kind, start and end
 * timestamps, flags for visibility, editing, physics and selection, per-axis anchors and a pose.
 * Both public constructors call the private one first, which sets shared defaults. They then
 * overwrite only the fields they accept, so anything not passed keeps its default. Nested enums
 * give sign multipliers for anchoring, and Pose2 pairs a position with a rotation and compares
 * them by value.
 */
package com.talrerel.quadenix.visualization.gdxengine.interfaces;

import app.asset2.AssetKey;
import collection.InnerArray;
import app.flooring.ProductType;
import app.flooring.ShadeType;
import app.manipulation.ToolbarConfig;
import physics.PhysicMode;
import app.math.quaternion.Quaternion2;
import app.scene4.Furniture2;
import app.math.vector.Vector32;

import java.io.Serializable;
import java.util.HashMap;

public class Model3D {
  public final HashMap attributes = new HashMap();
  public final InnerArray<Descriptor> descriptors = new InnerArray<>();
  /**
   * Initialised to -1 by the private constructor; only the long public constructor replaces
   * startTime and endTime, and no constructor replaces lastUpdate.
   */
  public long startTime;
  public long endTime;
  public long lastUpdate;
  public boolean visibleByDefault;
  public InnerArray<String> tags;
  public Orientation orientation;
  public Pose2 pose;
  public Vector32 scale;
  public Vector32 offset;
  public boolean selected;
  public int level;
  public boolean highlighted;
  public PhysicMode physicType;
  public MarkerCenter markerCenter;
  public boolean movable;
  public boolean editable;
  public ToolbarConfig uiConfig;
  public boolean mirrored;
  public boolean collidable;
  public boolean enabled;
  public boolean hidden;
  public ProductType renderMode;
  public boolean dirty;
  public AssetKey primaryShape;
  /**
   * Final, so it can be assigned only once during construction; the private constructor is the
   * only place that sets it, which is why both public constructors must delegate there.
   */
  public final AssetKey secondaryShape;
  public boolean removable;
  public AxisPosition axisPositionX;
  public AxisPosition axisPositionY;
  public AxisPosition axisPositionZ;
  public boolean expandable;
  public Type type;
  public String label;
  public String code;
  public boolean grouped;
  public float weight;
  public boolean checked;
  public boolean locked;
  public boolean fixed;
  public boolean active;

  public Model3D(
      AssetKey primary, AssetKey secondary, Type type, String name) {
    // Must run first: it sets the defaults that the three assignments below partly override, and
    // it assigns the final secondaryShape.
    this(secondary);
    this.primaryShape = primary;
    this.type = type;
    this.label = name;
  }

  public Model3D(
      AssetKey primary1,
      AssetKey secondary1,
      Type type,
      String code,
      long dateBegin,
      long dateEnd,
      boolean grouped,
      float weight,
      boolean isVisibleByDefault,
      boolean checked,
      boolean locked,
      String name) {
    this(secondary1);
    this.primaryShape = primary1;
    this.type = type;
    this.code = code;
    this.startTime = dateBegin;
    this.endTime = dateEnd;
    this.grouped = grouped;
    this.weight = weight;
    this.visibleByDefault = isVisibleByDefault;
    this.checked = checked;
    this.locked = locked;
    this.label = name;
  }

  /**
   * Every instance gets these defaults before any caller-supplied value: times at -1, visible by
   * default, floor orientation, level 7, no physics, no UI or toolbar, collidable and a default
   * render mode.
   */
  private Model3D(AssetKey secondary) {
    this.startTime = -1L;
    this.endTime = -1L;
    this.lastUpdate = -1L;
    this.visibleByDefault = true;
    this.orientation = Orientation.floor;
    this.level = 7;
    this.physicType = PhysicMode.NO_PHYSIC;
    this.uiConfig = new ToolbarConfig(ToolbarConfig.UiMode.NO_UI, ToolbarConfig
        .ToolbarStyle.NO_TOOLBAR);
    this.collidable = true;
    this.renderMode = ProductType.DEFAULT;
    ShadeType shadeType = ShadeType.DEFAULT;
    this.dirty = false;
    this.secondaryShape = secondary;
  }

  /**
   * dir is a sign for one axis, so a value multiplied by it is kept for BACK, negated for FRONT
   * and zeroed for CENTER, e.g. 2 * FRONT.dir = -2.
   */
  public enum AxisPosition {
    BACK(1.0F),
    FRONT(-1.0F),
    CENTER(0.0F);

    public final float dir;

    AxisPosition(float dir) {
      this.dir = dir;
    }
  }

  /**
   * Each constant is a width and height sign pair, with north at -1 height and east at +1 width,
   * so SOUTH_WEST gives (-1, 1).
   */
  public enum MarkerCenter {
    CENTER(0.0F, 0.0F),
    NORTH(0.0F, -1.0F),
    NORHT_EAST(1.0F, -1.0F),
    EAST(1.0F, 0.0F),
    SOUTH_EAST(1.0F, 1.0F),
    SOUTH(0.0F, 1.0F),
    SOUTH_WEST(-1.0F, 1.0F),
    WEST(-1.0F, 0.0F),
    NORTH_WEST(-1.0F, -1.0F);

    public final float wDir;
    public final float hDir;

    private MarkerCenter(float wDir, float hDir) {
      this.wDir = wDir;
      this.hDir = hDir;
    }
  }

  public enum Orientation {
    floor,
    wall,
    @Deprecated
    ceiling,
    floor_and_wall,
    @Deprecated
    wall_or_ceiling,
    @Deprecated
    floor_or_wall_or_ceiling;
  }

  public enum Type {
    furniture,
    accessory,
    shade;
  }

  public static final class Pose2 implements Serializable {
    public Vector32 position;
    public Quaternion2 rotation;

    /**
     * Reads position and rotation once, through the furniture's getters, when the pose is built.
     */
    public Pose2(Furniture2 furniture) {
      this.position = furniture.getPosition();
      this.rotation = furniture.getRotation();
    }

    public Pose2(Vector32 position, Quaternion2 rotation) {
      this.position = position;
      this.rotation = rotation;
    }

    @Override
    public final boolean equals(Object obj) {
      // Checks the exact class, so null and any other type are unequal.
      if (obj == null || obj.getClass() != Pose2.class) {
        return false;
      }
      Pose2 other = (Pose2) obj;
      // Two null positions count as equal; one null and one non-null do not.
      if (this.position == null) {
        if (other.position != null) {
          return false;
        }
      } else if (!this.position.equals(other.position)) {
        return false;
      }
      if (this.rotation == null) {
        return other.rotation == null;
      }
      return this.rotation.equals(other.rotation);
    }

    @Override
    public final int hashCode() {
      // Matches equals: a null part adds 0, and the position hash is multiplied by 31 before the
      // rotation hash is added, e.g. 2 and 5 give 67.
      return (((this.position == null ? 0 : this.position.hashCode())) * 31)
          + ((this.rotation != null ? this.rotation.hashCode() : 0));
    }
  }

  /**
   * Immutable record of a name with visible, editable and removable flags, used as the element
   * type of the model's descriptors array.
   */
  public static final class Descriptor {

    public final String name;
    public final boolean visible;
    public final boolean editable;
    public final boolean removable;

    public Descriptor(String name, boolean visible, boolean editable, boolean removable) {
      this.name = name;
      this.visible = visible;
      this.editable = editable;
      this.removable = removable;
    }
  }
}
