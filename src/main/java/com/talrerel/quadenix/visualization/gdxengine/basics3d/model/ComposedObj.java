/*
 * Groups child objects into one scene node that forwards selection, visibility, cropping, shading,
 * precision, shadow and update calls to its children, and combines their picks, ray hits, hulls
 * and boxes. A composed child adds itself to a composed parent while being constructed and leaves
 * through removeChild. Membership, physics-mode and transform changes mark this node and each
 * composed ancestor dirty. The object box, world box and shape list are rebuilt lazily together on
 * the next getter call and then served from cache. A node that counts as a room has its box
 * stretched toward a fixed ceiling height when the union of its children is shorter than 500 on y.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import app.asset2.AssetKey;
import app.asset2.AssetSpec;
import app.geometry.ConvexHull;
import app.geometry.OrientedBox;
import app.geometry.ShapeGroup;
import app.geometry2.Ray2;
import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.ListenerFactoryAdapter;
import app.iterable.MappedIterable;
import app.iterable.Mappable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import app.iterable.Sequence;
import app.math.vector.Vector32;
import app.render4.Spatial;
import app.scene.transform.TransformEngine;
import app.scene.transform.TransformComponent;
import app.scene4.Model3DObj;
import app.selection5.SelectionConfig;
import collection.InnerArray;
import ecs.Component2;
import ecs.EngineRegistry;
import intersection.IntersectionComponent;
import intersection.IntersectionUtils;
import math.Matrix42;
import app.math.vector.Vector22;
import poi.PoiObject;
import render.effect.Effect;
import physics.PhysicMode;
import app.util.ApiMapping;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ComposedObj extends BasicObj {
  private static final int DEFAULT_CEILING_HEIGHT = 3000;
  /**
   * A room whose box is shorter than this on y is treated as only a floor and gets enlarged; for
   * example, a height of 200 triggers enlargeRoomBox, while 500 or more does not.
   */
  private static final int TRESHOLD_ISFLOOR = 500;
  public final OrientedBox boundingBox;
  public final OrientedBox worldBoundingBox;
  public boolean crop;
  /**
   * Direct children in insertion order; that order decides which child wins in get2DPick and which
   * wins ties in intersect.
   */
  private final InnerArray<BasicObj> children;
  /**
   * Set by setBoundingBoxDirty and cleared only after both boxes and the shape list have been
   * rebuilt.
   */
  private boolean isBoundingBoxDirty;
  private boolean isCropped;
  /**
   * Cached list of the children's world shapes, rebuilt together with the boxes.
   */
  private final ShapeGroup obbShape;

  public ComposedObj(BasicObj parent) {
    super(parent);
    this.boundingBox = new OrientedBox();
    this.worldBoundingBox = new OrientedBox();
    this.obbShape = new ShapeGroup();
    this.children = new InnerArray();
    this.isBoundingBoxDirty = true;
    // Takes on the parent's crop-effect state; the children list is still empty here, so these
    // calls only set the flag.
    if (parent != null) {
      if (parent.isCropped()) {
        enableCropEffect();
      } else {
        disableCropEffect();
      }
    }
    // Registering with the parent also marks the parent and its composed ancestors dirty.
    if (parent instanceof ComposedObj) {
      ((ComposedObj) parent).addChild(this);
    }
    ((TransformComponent) getComponent(TransformEngine.componentId)).subscribe(this::markDirty);
  }

  /** Lifts the box above the floor and stretches it up to the ceiling height. */
  private static void enlargeRoomBox(OrientedBox boundingBox) {
    float roomBoxUp;
    Vector32 extents = boundingBox.getExtents();
    float boxCenterY = boundingBox.getCenter().y;
    // boxFloor works out to centreY + extentY/2. Example: centre y -400 and extent y 200 give
    // -300, so the box moves up 300 + 200 = 500; centre y -100 and extent y 300 give 50, so it
    // moves up 300.
    float boxFloor = (boxCenterY - (extents.y / 2.0f)) + extents.y;
    if (boxFloor < 0.0f) {
      roomBoxUp = Math.abs(boxFloor) + extents.y;
    } else {
      roomBoxUp = extents.y;
    }
    boundingBox.translateBy(new Vector32(0.0f, roomBoxUp, 0.0f));
    // Extending happens after the lift, so it is the lifted box that grows toward y 3000.
    boundingBox.extend(new Vector32(0.0f, DEFAULT_CEILING_HEIGHT, 0.0f));
  }

  private void updateObbShape() {
    this.obbShape.clear();
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      // Reading a composed child's shape first triggers that child's own lazy rebuild.
      this.obbShape.addAll(((BasicObj) arrayElements.elements[i]).getWorldObbShape());
    }
  }

  public void addChild(BasicObj child) {
    this.children.add(child);
    setBoundingBoxDirty();
  }

  @Override
  public void addCropMask(boolean crop2) {
    // Stores the mask flag, which is kept apart from isCropped, and pushes the same value down the
    // whole subtree.
    this.crop = crop2;
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      ((BasicObj) arrayElements.elements[i]).addCropMask(crop2);
    }
  }

  @Override
  public void addNewComponent(Component2 component) {
    super.addNewComponent(component);
    // A transform added later is wired to applyWorldTransform, which only re-projects the cached
    // object box and leaves the dirty flag alone, unlike the markDirty subscription made in the
    // constructor.
    if (component instanceof TransformComponent) {
      ((TransformComponent) component).subscribe(this::applyWorldTransform);
    }
  }

  @Override
  public boolean applyShade(AssetSpec shadeSpec) {
    InnerArray<BasicObj> arrayElements = this.children;
    boolean ok = true;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      BasicObj basicObj = (BasicObj) arrayElements.elements[i];
      // Only Shadable children are shaded, and with none the result stays true. The &= does not
      // short-circuit, so one failing child does not stop the rest from being shaded.
      if (basicObj instanceof Shadable) {
        ok &= basicObj.applyShade(shadeSpec);
      }
    }
    return ok;
  }

  @Override
  public void backupMaterials() {
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      BasicObj basicObj = (BasicObj) arrayElements.elements[i];
      if (basicObj instanceof Shadable) {
        basicObj.backupMaterials();
      }
    }
  }

  @Override
  public void deselect(SelectionConfig.SelectionGroup selectionGroup) {
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      ((BasicObj) arrayElements.elements[i]).deselect(selectionGroup);
    }
  }

  @Override
  public final void disableCropEffect() {
    this.isCropped = false;
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      ((BasicObj) arrayElements.elements[i]).disableCropEffect();
    }
  }

  @Override
  public final void enableCropEffect() {
    this.isCropped = true;
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      ((BasicObj) arrayElements.elements[i]).enableCropEffect();
    }
  }

  @Override
  public Effect.EffectDefault get2DPick(Vector22 pick) {
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      Effect.EffectDefault result = ((BasicObj) arrayElements.elements[i]).get2DPick(pick);
      // The first child in list order with a valid pick wins; each child must return a non-null
      // result.
      if (result.isValid()) {
        return result;
      }
    }
    return Effect.EffectDefault.DEFAULT;
  }

  @Override
  public OrientedBox getObjectBoundingBox() {
    // Rebuilds the boxes before the shapes and clears the flag only afterwards; the returned box
    // is the cached instance itself, so callers see later rebuilds in it.
    if (this.isBoundingBoxDirty) {
      updateBoundingBoxes();
      updateObbShape();
      this.isBoundingBoxDirty = false;
    }
    return this.boundingBox;
  }

  @Override
  public OrientedBox getWorldBoundingBox() {
    if (this.isBoundingBoxDirty) {
      updateBoundingBoxes();
      updateObbShape();
      this.isBoundingBoxDirty = false;
    }
    return this.worldBoundingBox;
  }

  /**
   * Computes a fresh world box over the children, leaving out points of interest and any child
   * equal to an element of filter; the cached boxes and the dirty flag are untouched.
   */
  public OrientedBox getWorldBoundingBoxWithout(Sequence<BasicObj> filter) {
    OrientedBox result = new OrientedBox();
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      BasicObj current = (BasicObj) arrayElements.elements[i];
      if (!(current instanceof PoiObject) && !filter.any(current::equals)) {
        // Model3DObj children are searched recursively, so filtered objects deeper inside them are
        // excluded too; any other child adds its whole world box.
        OrientedBox bb = current instanceof Model3DObj ? ((ComposedObj) current).getWorldBoundingBoxWithout(filter) : current.getWorldBoundingBox();
        // Null, empty or invalid boxes are skipped so they cannot widen the union.
        if (bb != null && !bb.isEmpty() && bb.isValid()) {
          result.unionWith(bb);
        }
      }
    }
    // Applies the same room rule as updateBoundingBoxes to the filtered result.
    if (isARoom() && result.getExtents().y < TRESHOLD_ISFLOOR) {
      enlargeRoomBox(result);
    }
    return result;
  }

  @Override
  public ConvexHull getWorldHull() {
    // A new hull is built on every call from the non-empty hulls of all children except points of
    // interest; nothing is cached.
    ConvexHull hull = new ConvexHull();
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      BasicObj current = (BasicObj) arrayElements.elements[i];
      if (!(current instanceof PoiObject)) {
        ConvexHull currentHull = current.getWorldHull();
        if (currentHull != null && currentHull.isNotEmpty()) {
          hull.add(currentHull);
        }
      }
    }
    return hull;
  }

  @Override
  public ShapeGroup getWorldObbShape() {
    // Like the other getters, this path also rebuilds the shape list from each child's world
    // shape.
    if (this.isBoundingBoxDirty) {
      updateBoundingBoxes();
      updateObbShape();
      this.isBoundingBoxDirty = false;
    }
    // Callers get the shared list, which the next rebuild clears and refills.
    return this.obbShape;
  }

  @Override
  public void hide() {
    super.hide();
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      ((BasicObj) arrayElements.elements[i]).hide();
    }
  }

  @Override
  public IntersectionUtils.IntersectionResult intersect(Ray2 ray) {
    InnerArray<BasicObj> arrayElements = this.children;
    IntersectionUtils.IntersectionResult closest = null;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      IntersectionUtils.IntersectionResult result = ((BasicObj) arrayElements.elements[i]).intersect(ray);
      // Keeps the valid hit with the smallest value; with hits of 5, 2 and 2 the second child
      // wins, since a later equal value does not replace it.
      if (result.isValid() && (closest == null || result.value < closest.value)) {
        closest = result;
      }
    }
    // An empty child list or the lack of any valid child hit yields NONE rather than null.
    if (closest == null || !closest.isValid()) {
      return IntersectionUtils.IntersectionResult.NONE;
    }
    return closest;
  }

  @Override
  public Object reduce(Reducible.Reducer reducer) {
    return Reductions.reduceOrNull(this, reducer);
  }

  @Override
  public void remove() {
    // Detaches from the parent first, which marks the parent chain dirty.
    if (getParent() instanceof ComposedObj) {
      ((ComposedObj) getParent()).removeChild(this);
    }
    // Each child's remove() must drop it from this list, as a composed child does through
    // removeChild, or this loop never ends.
    while (!this.children.isEmpty()) {
      this.children.get(0).remove();
    }
    // Components are removed before the boxes are reset and the body is released.
    EngineRegistry.removeAllComponents(this);
    this.boundingBox.reset();
    this.worldBoundingBox.reset();
    unRefBody();
  }

  public void removeChild(BasicObj child) {
    this.children.remove(child);
    setBoundingBoxDirty();
  }

  @Override
  public boolean restoreDefaultMaterials() {
    InnerArray<BasicObj> arrayElements = this.children;
    boolean ok = true;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      BasicObj basicObj = (BasicObj) arrayElements.elements[i];
      if (basicObj instanceof Shadable) {
        ok &= basicObj.restoreDefaultMaterials();
      }
    }
    return ok;
  }

  @Override
  public void select(SelectionConfig.SelectionGroup selectionGroup, String... tags) {
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      ((BasicObj) arrayElements.elements[i]).select(selectionGroup, tags);
    }
  }

  public void setBoundingBoxDirty() {
    this.isBoundingBoxDirty = true;
    // Dirtiness climbs through every composed ancestor, even ones already dirty, so each outer box
    // is rebuilt after an inner change.
    if (getParent() instanceof ComposedObj) {
      ((ComposedObj) getParent()).setBoundingBoxDirty();
    }
  }

  @Override
  public void setPhysicMode(PhysicMode physicMode) {
    super.setPhysicMode(physicMode);
    setBoundingBoxDirty();
  }

  @Override
  public void setPrecision(IntersectionComponent.IntersectionMode group) {
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      ((BasicObj) arrayElements.elements[i]).setPrecision(group);
    }
  }

  @Override
  public void setShadowHeight(float shadowHeight) {
    // Unlike the other forwarding methods, this one goes through the children sequence's iterator.
    Iterator<BasicObj> it = getComposedChildren().iterator();
    while (it.hasNext()) {
      it.next().setShadowHeight(shadowHeight);
    }
  }

  @Override
  public void show() {
    super.show();
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      ((BasicObj) arrayElements.elements[i]).show();
    }
  }

  @Override
  public void update(Spatial spatial) {
    // Updates this object before its children, so each parent runs ahead of its subtree.
    super.update(spatial);
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      ((BasicObj) arrayElements.elements[i]).update(spatial);
    }
  }

  public void updateBoundingBoxes() {
    this.boundingBox.reset();
    InnerArray<BasicObj> arrayElements = this.children;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      BasicObj current = (BasicObj) arrayElements.elements[i];
      if (!(current instanceof PoiObject)) {
        TransformComponent transform = (TransformComponent) current.getComponent(TransformEngine.componentId);
        // Works on a copy so the transform below does not move the child's cached box; reading a
        // composed child's box may itself trigger that child's rebuild.
        OrientedBox currentBB = current.getObjectBoundingBox().copy();
        // Only the child's transform position is used to build the placement matrix.
        currentBB.transformBy(new Matrix42(transform.position));
        if (currentBB.isValid() && !currentBB.isEmpty()) {
          // The first usable child box moves the empty box to that box's centre before its corners
          // are added.
          if (this.boundingBox.isEmpty()) {
            this.boundingBox.translateBy(currentBB.getCenter());
          }
          Vector32[] corners = currentBB.getCorners();
          // All eight corners are added, so the result encloses the whole transformed child box.
          for (int j = 0; j < 8; j++) {
            Vector32 corner = corners[j];
            this.boundingBox.extend(corner);
          }
        }
      }
    }
    if (isARoom() && this.boundingBox.getExtents().y < TRESHOLD_ISFLOOR) {
      enlargeRoomBox(this.boundingBox);
    }
    // The world box is the finished object box carried through this object's own matrix, so it
    // includes any room enlargement.
    OrientedBox cachedWorldBB = this.worldBoundingBox;
    cachedWorldBB.set(this.boundingBox);
    cachedWorldBB.transformBy(getMatrix());
  }

  @Override
  public boolean applyShade(AssetKey shadePath, InnerArray<String> shadedMesh) {
    InnerArray<BasicObj> arrayElements = this.children;
    boolean ok = true;
    for (int i = 0; i < arrayElements.size; i++) {
      if (i >= arrayElements.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      BasicObj basicObj = (BasicObj) arrayElements.elements[i];
      if (basicObj instanceof Shadable) {
        ok &= basicObj.applyShade(shadePath, shadedMesh);
      }
    }
    return ok;
  }

  private void applyWorldTransform(Matrix42 worldMatrix) {
    // Copies the cached object box and re-projects it with the new world matrix; it does not
    // rebuild the object box from the children.
    OrientedBox cachedWorldBB = this.worldBoundingBox;
    cachedWorldBB.set(this.boundingBox);
    cachedWorldBB.transformBy(worldMatrix);
  }

  // Any transform change invalidates the cached bounding boxes.
  private void markDirty(Matrix42 worldMatrix) {
    setBoundingBoxDirty();
  }

  /**
   * These static entry points let code outside the class invoke the two private transform
   * handlers.
   */
  public static void updateWorldBoundingBox(final ComposedObj composedObj, final Matrix42 worldMatrix) {
    composedObj.applyWorldTransform(worldMatrix);
  }

  public static void dispatchComposedUpdate(final ComposedObj composedObj, final Matrix42 worldMatrix) {
    composedObj.markDirty(worldMatrix);
  }

  @Override
  public boolean all(FilterableIterable.Predicate2 predicate2) {
    return first(new ListenerFactoryAdapter(predicate2)) == null;
  }

  @Override
  public boolean any(FilterableIterable.Predicate2 predicate2) {
    return first(predicate2) != null;
  }

  @Override
  public boolean contains(Object element) {
    return IterableOps.containsElement(this, element);
  }

  @Override
  public Sequence filter(FilterableIterable.Predicate2 predicate2) {
    return new PredicateFilteredIterable(predicate2, this);
  }

  @Override
  public Object first(FilterableIterable.Predicate2 predicate) {
    return IterableOps.firstMatch(predicate, this);
  }

  @Override
  public void forAll(Sequence.Action action) {
    ApiMapping.forEach(this, action);
  }

  public Sequence<BasicObj> getComposedChildren() {
    return this.children;
  }

  @Override
  public OrientedBox getExternalModelBB() {
    // A composed object has no external model box and returns null.
    return null;
  }

  /**
   * Reports the mask flag set by addCropMask, not the effect state returned by isCropped.
   */
  public boolean isCrop() {
    return this.crop;
  }

  @Override
  public boolean isCropped() {
    return this.isCropped;
  }

  @Override
  public Sequence map(Mappable.Mapper mapper) {
    return new MappedIterable(this, mapper);
  }

  @Override
  public Object max(Comparator comparator) {
    return Reductions.max(this, comparator);
  }

  @Override
  public Object min(Comparator comparator) {
    return Reductions.min(this, comparator);
  }

  @Override
  public float reduce(Reducible.FloatFolder folder, float initial) {
    return Reductions.foldFloat(this, folder, initial);
  }

  @Override
  public int reduce(Reducible.Counter counter, int initial) {
    return Reductions.sumInt(this, counter, initial);
  }

  @Override
  public Object reduce(Reducible.Reducer reducer, Object initial) {
    return Reductions.fold(this, reducer, initial);
  }

  @Override
  public Sequence resolve() {
    return new InnerArray(this);
  }
}
