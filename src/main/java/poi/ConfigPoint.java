/*
 * Models a configuration point of interest on a Furniture2. It is built either from a TaggedNode,
 * which places it by the node's rotation and position and resolves its tags to female anchor
 * names, or as a copy named after a model descriptor. The flags hasShadeAnchor, hasSlot and
 * modular are fixed at construction, from the mapped tags or from the descriptor's visible,
 * editable and removable fields. The mode and modular together choose the PoiStyle that
 * applyDefaultStyle and applyFocusStyle use when they rebuild the post-process render component.
 * updateAccessibility and isAccessible decide whether update hides the point.
 */
package poi;

import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import anchor.Anchor2;
import anchor.AnchorList;
import collection.InnerArray;
import ecs.EngineRegistry;
import render.effect.Effect;
import render.effect.PostProcessEffect;
import app.geometry.OrientedBox;
import app.math.quaternion.Quaternion2;
import app.iterable.IterableOps;
import app.iterable.MappedIterable;
import math.Matrix42;
import app.model.TaggedNode;
import app.render.BasePointRender;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.scene4.ModelFunctions;
import app.scene4.NodeLookup;
import app.scene4.NodePredicate;
import app.scene4.ObjectRule;
import app.scene4.StringMatchPredicate;
import app.math.vector.Vector32;
import util.AppUtils;
import app.scene.transform.TransformComponent;
import app.scene.transform.TransformEngine;
import app.render4.Spatial;

import java.util.ArrayList;
import java.util.Map;

public final class ConfigPoint extends PoiObject {

  /**
   * Filled only by the node constructor, in tag order, so it stays empty for copied points.
   */
  public final ArrayList<String> anchorNames = new ArrayList<>();
  public final boolean modular;
  /**
   * True only for points built from a model name.
   */
  public final boolean copied;
  /**
   * Read only by hasExternalModel, where null means there is no external model.
   */
  public Model3DObj copiedFrom;
  /**
   * Set only by the node constructor, after the node transform is applied, so it stays null for
   * copied points.
   */
  public Vector32 anchorPosition;
  public boolean started = true;
  /**
   * Reset to true at the start of each updateAccessibility call and cleared only there.
   */
  public boolean accessible = true;
  public final boolean hasShadeAnchor;
  public final boolean hasSlot;
  /**
   * Change it through setMode so the style is refreshed.
   */
  public ConfigMode mode;
  /**
   * For copied points this is a synthetic node whose only tag is the model name.
   */
  public final TaggedNode data;

  /**
   * Create a configuration Point from its node description.
   *
   * @param node3D {@link TaggedNode} describing the point.
   * @param anchorList {@link AnchorList} in which the anchor names are looked up.
   * @param furniture {@link Furniture2} to attach the POI to.
   */
  public ConfigPoint(TaggedNode node3D, AnchorList anchorList, Furniture2 furniture) {
    super(furniture);

    data = node3D;
    setName((String) node3D.name);
    // A node with no tags becomes a shade point, and any tag makes it an add-accessory point.
    mode = node3D.tags.isEmpty() ? ConfigMode.SHADE : ConfigMode.ADD_ACCESSORY;
    copied = false;
    // The transform must be applied before anchorPosition is taken and before alignToRotation
    // reads the rotation.
    final TransformComponent transform = (TransformComponent) getComponent(TransformEngine.componentId);
    transform.translate(new Matrix42(
      (Quaternion2) node3D.rotation,
      (Vector32) node3D.position
    ));
    anchorPosition = new Vector32(getPosition());

    alignToRotation();

    // Fixed nodes map their tags through NodeLookup and other nodes through NodePredicate; the
    // three flags below test the mapped values.
    final MappedIterable properties = node3D.fixed ?
      new MappedIterable(
        node3D.tags,
        new NodeLookup(furniture, 1)
      ) :
      new MappedIterable(
        node3D.tags,
        new NodePredicate(furniture, 1)
      );

    hasShadeAnchor = properties.any(ModelFunctions.HAS_FLAG_B);
    hasSlot = properties.any(ObjectRule.IS_PHYSICAL_LAYER);
    modular = properties.any(ModelFunctions.HAS_FLAG_D);
    // The style is applied once modular is known, since the add texture depends on it.
    applyDefaultStyle();

    // Each property id is looked up among the anchors. An id with no match is logged and skipped,
    // so anchorNames can be shorter than data.tags.
    for (final String anchorId : node3D.tags) {
      // firstMatch can return null, and that case is handled by the else branch, which logs the
      // error.
      final Anchor2 anchor = (Anchor2) IterableOps.firstMatch(new StringMatchPredicate(anchorId, 3), anchorList.femaleAnchors);
      if (anchor != null) {
        anchorNames.add((String) anchor.name);
      } else {
        AppUtils.logError("Parsing error in anchor names: an anchor id was not found for POI " + getName());
      }
    }
  }

  /**
   * Create a copied configuration Point from the 3D model it's attached to.
   *
   * @param modelName Model name.
   * @param furniture {@link Furniture2} to attach the POI to.
   */
  public ConfigPoint(String modelName, Furniture2 furniture) {
    super(furniture);

    // The synthetic node carries the model name as its only tag, so toString and the tag-based
    // lookups still have data.
    data = new TaggedNode(modelName, "copy", true, false);
    setName("copy - " + modelName);
    data.tags.add(modelName);
    mode = ConfigMode.SHADE;
    // The mode is SHADE here, so applyDefaultStyle picks PoiStyle.SHADE and never reads modular,
    // which is not yet assigned.
    applyDefaultStyle();
    alignToRotation();
    copied = true;

    // A missing descriptor leaves all three flags false.
    final Model3D.Descriptor spec = (Model3D.Descriptor) IterableOps.firstMatch(new StringMatchPredicate(modelName, 2), furniture.modelSpecs);
    hasShadeAnchor = spec != null && spec.visible;
    hasSlot = spec != null && spec.editable;
    modular = spec != null && spec.removable;
  }

  /**
   * This is the lookup behind findModel and uses predicate argument 4.
   */
  private static Model3D.Descriptor findModelOfKind(Furniture2 furniture, String name) {
    return (Model3D.Descriptor) IterableOps.firstMatch(
      new StringMatchPredicate(name, 4),
      furniture.modelSpecs
    );
  }

  /**
   * A linear scan that returns the first descriptor whose name equals modelName exactly, or null
   * when none does.
   */
  private static Model3D.Descriptor findFirstMatch(Furniture2 furniture, String modelName) {
    for (final Model3D.Descriptor spec : furniture.modelSpecs) {
      if (modelNamed(modelName, spec)) return spec;
    }

    return null;
  }

  /**
   * The comparison is case-sensitive, unlike the anchor id match below.
   */
  private static boolean matchesName(String name, Model3D.Descriptor spec) {
    return
      spec.name.equals(name);
  }

  /**
   * Compares the anchor's id, not its name, and ignores case.
   */
  private static boolean matchesNameIgnoreCase(String name, Anchor2 anchor) {
    return
      ((String) anchor.id).equalsIgnoreCase(name);
  }

  /**
   * The old post-process component is removed before a new one is built with the current alpha and
   * screen position. Only a modular add-accessory point gets SELECTED_MODULAR; every other case
   * gets SELECTED.
   */
  @Override
  public void applyFocusStyle() {
    EngineRegistry.removeEngineComponent(this, PostProcessEffect.typeId);
    final PoiStyle selectedPoiType;
    if (mode == ConfigMode.ADD_ACCESSORY) {
      selectedPoiType = modular ?
        PoiStyle.SELECTED_MODULAR :
        PoiStyle.SELECTED;
    } else {
      selectedPoiType = PoiStyle.SELECTED;
    }
    BasePointRender.Params postProcessParams = new BasePointRender.Params(selectedPoiType, alpha);
    postProcessParams.setPoint(screenPosition.x, screenPosition.y);
    EngineRegistry.buildEntity(this, postProcessParams);
  }

  @Override
  public void applyDefaultStyle() {

    EngineRegistry.removeEngineComponent(this, PostProcessEffect.typeId);
    final PoiStyle selectedPoiType;
    // A null mode throws NullPointerException here. ADD_ACCESSORY and any unlisted mode share the
    // modular-dependent add style.
    switch (mode) {
      case SHADE:
        selectedPoiType = PoiStyle.SHADE;
        break;
      case CONFIG:
        selectedPoiType = PoiStyle.ACCESSORY_CONFIG;
        break;
      case ADD_ACCESSORY:
      default:
        selectedPoiType = modular ? PoiStyle.ADD_MODULAR : PoiStyle.ADD;
        break;
    }
    BasePointRender.Params postProcessParams = new BasePointRender.Params(selectedPoiType, alpha);
    postProcessParams.setPoint(screenPosition.x, screenPosition.y);
    EngineRegistry.buildEntity(this, postProcessParams);
  }

  /**
   * A hidden point is forced to alpha 0, whatever value is requested.
   */
  @Override
  public void setAlpha(float decimalPercent) {
    if (visible) {
      super.setAlpha(decimalPercent);
    } else {
      super.setAlpha(0);
    }
  }

  /**
   * Turns UNIT_Z by the current rotation and normalises the result into up, which
   * getObjectBoundingBox uses to orient and offset the box.
   */
  public void alignToRotation() {
    Vector32 tempUp = new Vector32(Vector32.UNIT_Z);
    tempUp.mulByMatrix4(new Quaternion2(getRotation()));
    tempUp.nor();

    up.cpy(tempUp);
  }

  public static Model3D.Descriptor findModel(Furniture2 furniture, String name) {
    return findModelOfKind(furniture, name);
  }

  // Public entry points for the model and anchor lookups.
  public static boolean isEditableDescriptor(Model3D.Descriptor spec) {
    return editableOf(spec);
  }

  public static Model3D.Descriptor findModelByName(Furniture2 furniture, String name) {
    return findFirstMatch(furniture, name);
  }

  /**
   * This is a substring test: for example, the name "arm" matches a descriptor named "left_arm".
   */
  public static boolean modelNameContains(String name, Model3D.Descriptor spec) {
    return nameContains(name, spec);
  }

  /**
   * Unlike isEditableDescriptor, this reads spec.editable without a null check, so a null spec
   * throws NullPointerException.
   */
  public static boolean isEditableModel(Model3D.Descriptor spec) {
    return editableFlag(spec);
  }

  public static boolean isCopyableModel(Model3D.Descriptor spec) {
    return isCopyable(spec);
  }

  public static boolean modelNameEquals(String name, Model3D.Descriptor spec) {
    return hasName(name, spec);
  }

  public static boolean isVisibleModel(Model3D.Descriptor spec) {
    return isVisibleDescriptor(spec);
  }

  public static boolean isRemovableModel(Model3D.Descriptor spec) {
    return isRemovableDescriptor(spec);
  }

  /**
   * findFirstMatch uses this exact, case-sensitive comparison.
   */
  public static boolean modelNamed(String name, Model3D.Descriptor spec) {
    return matchesName(name, spec);
  }

  public static boolean matchesAnchorId(String name, Anchor2 anchor) {
    return matchesNameIgnoreCase(name, anchor);
  }

  private static boolean editableFlag(Model3D.Descriptor spec) {
    return spec.editable;
  }

  private static boolean editableOf(Model3D.Descriptor spec) {
    return spec != null && spec.editable;
  }

  private static boolean nameContains(String name, Model3D.Descriptor spec) {
    return spec.name.contains(name);
  }

  private static boolean hasName(String name, Model3D.Descriptor spec) {
    return spec.name.equals(name);
  }

  private static boolean isVisibleDescriptor(Model3D.Descriptor spec) {
    return spec != null && spec.visible;
  }

  private static boolean isRemovableDescriptor(Model3D.Descriptor spec) {
    return spec != null && spec.removable;
  }

  /**
   * Returns false when copiedFrom is null or when its external bounding box is empty.
   */
  public boolean hasExternalModel() {
    return copiedFrom != null && !copiedFrom.getExternalModelBB().isEmpty();
  }

  public static boolean isCopyable(Model3D.Descriptor spec) {
    return spec != null && spec.editable;
  }

  /**
   * Returns true whenever the parent's physics state is inactive; otherwise it returns the
   * accessible flag.
   */
  public boolean isAccessible() {
    return (!getParent().getPhysicsState().active) || accessible;
  }

  @Override
  public String toString() {
    // A copied point prints "ConfigPointcopied", with no space between the words.
    return "ConfigPoint" + (copied ? "copied" : "") + " (anchorIds : " + data.tags + ", anchorNames : " + anchorNames + ")";
  }

  /**
   * While the point is focused the focus style stays; the new mode appears on the next setState
   * that leaves focus.
   */
  public void setMode(ConfigMode newMode) {
    this.mode = newMode;
    if (state != PoiState.POI_FOCUS) {
      applyDefaultStyle();
    }
  }

  public enum ConfigMode {
    ADD_ACCESSORY,
    CONFIG,
    SHADE,
  }

  /**
   * After the base projection, a visible point that has a render component but is not accessible
   * is set to alpha 0. The visible flag is unchanged, so the alpha stays 0 until another setAlpha
   * call.
   */
  @Override
  public void update(Spatial spatial) {
    super.update(spatial);
    Effect postProcessComponent = (Effect) getComponent(PostProcessEffect.typeId);
    if (visible && postProcessComponent != null && !isAccessible()) {
      setAlpha(0);
    }
  }

  /**
   * Only modular add-accessory points are tested; all others stay accessible.
   */
  public void updateAccessibility() {
    accessible = true;
    if (mode != ConfigMode.ADD_ACCESSORY || !modular) return;

    final Vector32 worldPosition = getWorldPosition();
    boolean clear = true;
    final InnerArray<Furniture2> parts = new InnerArray<>();
    // The furniture collected here, from this point's own parent, is ignored in the overlap test.
    getParent().collectIfRoot(parts);
    // The first bounding box of other furniture that contains the point's world position makes the
    // point inaccessible and ends the loop.
    for (final Map.Entry<Furniture2, OrientedBox> furnitureBoundingBox : getParent().getRootParent().getWorldBoundingBoxes().entrySet()) {
      if (
        parts.contains(furnitureBoundingBox.getKey()) ||
          !furnitureBoundingBox.getValue().containsPoint(worldPosition)
      ) {
        continue;
      }
      clear = false;
      break;
    }

    if (!clear) {
      accessible = false;
    }
  }
}
