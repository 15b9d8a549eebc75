/*
 * Rectangular scene-graph node that keeps a local position, a cached absolute position and a size,
 * which are normally supplied by the parent LayoutBase. A node registers with its parent when it
 * is constructed. refresh then pulls its size and position from the parent's layout by child index
 * and asks the parent to relayout. Iteration walks the node and everything below it through
 * LayoutBase children. The filter, map, reduce and lookup methods all run over that walk.
 */
package app.scene.node;

import app.cache.ResourceCache;
import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.Reducible;
import app.iterable.Mappable;
import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reductions;
import app.iterable.Sequence;
import app.render4.SpriteBatch2;
import collection.InnerArray;
import layout.LayoutBase;
import app.math.vector.Vector22;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Base class for all scene graph nodes.
 */
public abstract class SceneNode implements Sequence {

    public final Vector22 position;
    public final Vector22 absolutePosition;
    public final Vector22 size;
    public final LayoutBase parent;

    /**
     * addChild receives this while the superclass constructor is still running, so the parent sees
     * the node before any subclass fields are initialised.
     */
    public SceneNode(LayoutBase parent) {
        this.position = new Vector22(0.0f, 0.0f);
        this.absolutePosition = new Vector22(0.0f, 0.0f);
        this.size = new Vector22(0.0f, 0.0f);
        this.parent = parent;
        if (parent != null) {
            parent.addChild(this);
        }
    }

    /**
     * Hit-test: does the given point fall within this node's bounding rect?
     */
    public boolean containsPoint(float x, float y) {
        Vector22 abs = this.absolutePosition;
        Vector22 sz = this.size;
        // Edges are inclusive: with absolute position (10, 20) and size (5, 5), x = 15 hits and x
        // = 15.01 misses.
        boolean inX = x >= abs.x && x <= abs.x + sz.x;
        boolean inY = y >= abs.y && y <= abs.y + sz.y;
        return inX && inY;
    }

    /**
     * Set the node's local position and refresh the absolute position cache.
     */
    public void setPosition(float x, float y) {
        this.position.x = x;
        this.position.y = y;
        // With a parent, refresh then overwrites position with the parent's childPosition, so
        // these values only persist on a node without a parent.
        refresh();
    }

    /**
     * Recompute size and absolute position, and signal parent to refresh.
     */
    public void refresh() {
        // Size is fetched before position, and only then is the parent told to relayout.
        updateSize();
        updateAbsolutePosition();
        if (parent != null) {
            parent.relayout();
        }
    }

    /**
     * Update this node's local and absolute position from the parent's layout.
     */
    public final void updateAbsolutePosition() {
        if (parent != null) {
            // The same child index keys both childPosition and childAbsolutePosition.
            int index = parent.children.indexOf(this);
            this.position.copyFrom(parent.childPosition(index));
            this.absolutePosition.copyFrom(parent.childAbsolutePosition(index));
        } else {
            // A node without a parent has no layout above it, so its absolute position equals its
            // local position.
            this.absolutePosition.copyFrom(this.position);
        }
    }

    /**
     * Update this node's size from the parent's layout.
     */
    public void updateSize() {
        // Without a parent nothing here changes size, so the node keeps whatever size was set
        // directly.
        if (parent != null) {
            this.size.copyFrom(parent.childSize(parent.children.indexOf(this)));
        }
    }

    // --- Abstract contract ---

    public abstract void bind(ResourceCache resources);

    public abstract void drawContent(SpriteBatch2 batch);

    public abstract void drawOverlay(SpriteBatch2 batch);

    // --- Rendering ---

    /**
     * Main render pass: draws the node's content.
     */
    public void render(SpriteBatch2 batch) {
        drawContent(batch);
    }

    /**
     * Overlay render pass: draws the node's overlay.
     */
    public void renderOverlay(SpriteBatch2 batch) {
        drawOverlay(batch);
    }

    // --- Iterator support for recursive traversal ---

    @Override
    public final Iterator<SceneNode> iterator() {
        return new NodeIterator(this);
    }

    /**
     * Breadth-first traversal: pop takes from the head of the deque while children are appended at
     * the tail, so the root comes first, then its direct children, then grandchildren. Only
     * LayoutBase nodes contribute children.
     */
    public static final class NodeIterator implements Iterator {

        public final ArrayDeque<SceneNode> pending;

        public NodeIterator(SceneNode root) {
            this.pending = new ArrayDeque();
            this.pending.add(root);
        }

        @Override
        public Object next() {
            // pop throws NoSuchElementException once the deque is empty, so callers must check
            // hasNext first.
            SceneNode current = this.pending.pop();
            if (current instanceof LayoutBase) {
                for (SceneNode node : ((LayoutBase) current).children) {
                    this.pending.add(node);
                }
            }
            return current;
        }

        @Override
        public final boolean hasNext() {
            return !this.pending.isEmpty();
        }
    }

    @Override
    public final Sequence filter(FilterableIterable.Predicate2 predicate) {
        // filter and map wrap this node's traversal, while resolve copies the whole traversal into
        // an InnerArray.
        return new PredicateFilteredIterable(predicate, this);
    }

    @Override
    public final Object first(FilterableIterable.Predicate2 predicate) {
        return IterableOps.firstMatch(predicate, this);
    }

    @Override
    public final boolean any(FilterableIterable.Predicate2 predicate) {
        // A match is reported by firstMatch returning a non-null node.
        return IterableOps.firstMatch(predicate, this) != null;
    }

    @Override
    public final boolean contains(Object item) {
        return IterableOps.containsElement(this, item);
    }

    @Override
    public final Sequence resolve() {
        return new InnerArray(this);
    }

    @Override
    public final Sequence map(Mappable.Mapper callable) {
        return new MappedIterable(this, callable);
    }

    @Override
    public final Object reduce(Reducible.Reducer reducer, Object initial) {
        return Reductions.fold(this, reducer, initial);
    }

}
