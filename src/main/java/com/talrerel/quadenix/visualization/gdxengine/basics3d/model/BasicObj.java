/*
 * Base type for scene objects arranged in a parent tree, each holding a visibility flag and the
 * topmost ancestor it had when built. The object is itself a Sequence: iterator() yields this
 * object followed by its composed descendants. The query helpers (all, any, filter, map, min, max,
 * reduce) hand this object to shared iterable utilities. Shading, cropping, selection, precision
 * and shadow behaviour are left to subclasses.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.ListenerFactoryAdapter;
import app.iterable.MappedIterable;
import app.iterable.Mappable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import app.iterable.Sequence;
import app.asset2.AssetKey;
import app.asset2.AssetSpec;
import app.selection5.SelectionConfig;
import collection.InnerArray;
import intersection.IntersectionComponent;
import app.util.ApiMapping;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Iterator;

public abstract class BasicObj extends PhysicBody implements Sequence {
  public boolean isVisible = true;
  private final BasicObj root;

  public BasicObj(BasicObj parent) {
    super(parent);
    // The root is fixed at construction and never recomputed afterwards: a parentless object is
    // its own root, otherwise it takes the parent's root.
    this.root = parent == null ? this : parent.getRootParent();
  }

  public abstract void addCropMask(boolean isCropped);

  public boolean all(FilterableIterable.Predicate2 predicate2) {
    return first(new ListenerFactoryAdapter(predicate2)) == null;
  }

  @Override
  public boolean any(FilterableIterable.Predicate2 predicate2) {
    return this.first(predicate2) != null;
  }

  public abstract boolean applyShade(AssetKey key, InnerArray<String> shadedMesh);

  public abstract boolean applyShade(AssetSpec shadeSpec);

  public abstract void backupMaterials();

  @Override
  public boolean contains(Object element) {
    return IterableOps.containsElement(this, element);
  }

  public abstract void deselect(SelectionConfig.SelectionGroup selectionGroup);

  public abstract void disableCropEffect();

  public abstract void enableCropEffect();

  @Override
  public Sequence filter(FilterableIterable.Predicate2 predicate2) {
    return new PredicateFilteredIterable(predicate2, this);
  }

  @Override
  public Object first(FilterableIterable.Predicate2 predicate) {
    return IterableOps.firstMatch(predicate, this);
  }

  public void forAll(Sequence.Action action) {
    ApiMapping.forEach(this, action);
  }

  @Override
  public BasicObj getParent() {
    return (BasicObj) super.getParent();
  }

  public BasicObj getRootParent() {
    return root;
  }

  @Override
  public boolean getVisibility() {
    return isVisible;
  }

  @Override
  public void hide() {
    isVisible = false;
  }

  @Override
  public boolean isARoom() {
    // The root != this guard keeps a root from calling this same method on itself and recursing
    // without end; otherwise a root flagged as a room makes every descendant count as one.
    return super.isARoom() || this.root != this && this.root.isARoom();
  }

  public abstract boolean isCropped();

  @Override
  public Iterator<BasicObj> iterator() {
    return new InnerIterator(this);
  }

  @Override
  public Sequence map(Mappable.Mapper mapper) {
    return new MappedIterable(this, mapper);
  }

  public Object max(Comparator comparator) {
    return Reductions.max(this, comparator);
  }

  public Object min(Comparator comparator) {
    return Reductions.min(this, comparator);
  }

  public float reduce(Reducible.FloatFolder folder, float initial) {
    return Reductions.foldFloat(this, folder, initial);
  }

  public int reduce(Reducible.Counter counter, int initial) {
    return Reductions.sumInt(this, counter, initial);
  }

  @Override
  public Object reduce(Reducible.Reducer reducer, Object initial) {
    return Reductions.fold(this, reducer, initial);
  }

  public Object reduce(Reducible.Reducer reducer) {
    return Reductions.reduceOrNull(this, reducer);
  }

  @Override
  public Sequence resolve() {
    return new InnerArray(this);
  }

  public abstract boolean restoreDefaultMaterials();

  public abstract void select(SelectionConfig.SelectionGroup selectionGroup, String... tags);

  public abstract void setPrecision(IntersectionComponent.IntersectionMode intersectionMode);

  public abstract void setShadowHeight(float height);

  @Override
  public void show() {
    isVisible = true;
  }

  /**
   * Goes through hide() and show() rather than flipping the field, so overrides such as a composed
   * object's cascade to its children still run.
   */
  public void switchVisiblity() {
    if (isVisible) {
      hide();
    } else {
      show();
    }
  }

  /** Walks an object and all of its composed descendants. */
  public static class InnerIterator implements Iterator<BasicObj> {
    /**
     * add() appends to the tail and pop() takes from the head, so objects come out breadth-first:
     * the starting object, then its children, then grandchildren.
     */
    private final ArrayDeque<BasicObj> stack = new ArrayDeque<>();

    public InnerIterator(BasicObj parent) {
      this.stack.add(parent);
    }

    @Override
    public BasicObj next() {
      // Children are queued only when their parent is returned, so the tree is expanded lazily;
      // calling next() once the deque is empty makes pop() throw NoSuchElementException.
      BasicObj parent = this.stack.pop();
      if (parent instanceof ComposedObj) {
        for (BasicObj child : ((ComposedObj) parent).getComposedChildren()) {
          this.stack.add(child);
        }
      }
      return parent;
    }

    @Override
    public boolean hasNext() {
      return !this.stack.isEmpty();
    }
  }
}
