package app.scene6;

import app.iterable.FilterableIterable.Predicate2;
import app.iterable.IterableOps;
import app.iterable.Mappable.Mapper;
import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible.Reducer;
import app.iterable.Reductions;
import app.iterable.Sequence;

import collection.InnerArray;

import config.Flags;

import app.scene4.Furniture2;
import app.scene4.Model3DObj;

import java.util.ArrayDeque;
import java.util.Iterator;

import poi.ConfigPoint;

/**
 * Tree node in the v4 scene graph. Each node holds its furniture context and a fixed number of child slots. Non-null slots hold attached
 * children; null slots are skipped by {@link #childNodes()}.
 */
public final class SceneNode implements Sequence<SceneNode> {

    // region NESTED — DepthFirstIterator

    /** Breadth-first {@link Iterator} over a node and all of its non-null descendants. */
    public static final class DepthFirstIterator implements Iterator<SceneNode> {

        /** Work queue of nodes pending expansion. */
        public final ArrayDeque<SceneNode> stack = new ArrayDeque<>();

        public DepthFirstIterator(SceneNode root) {
            stack.add(root);
        }

        @Override
        public boolean hasNext() {
            return !stack.isEmpty();
        }

        @Override
        public SceneNode next() {
            // pop takes from the head and add appends at the tail, so nodes come out in
            // breadth-first order despite the class name.
            SceneNode current = stack.pop();
            // Null slots are already filtered out by childNodes(), so the cast never sees null.
            for (Object child : current.childNodes()) {
                stack.add((SceneNode) child);
            }
            return current;
        }
    }

    // endregion NESTED — DepthFirstIterator


    /** Furniture this node represents. */
    public final Furniture2 context;

    /** Child slots; null entries are skipped by {@link #childNodes()}. */
    public final InnerArray<SceneNode> children;


    /** Creates a node wrapping {@code context} with {@code initialChildCount} null slots pre-allocated. */
    public SceneNode(Furniture2 context, int initialChildCount) {
        this.context = context;
        // Every slot starts as null, so the slot count equals initialChildCount from the start;
        // zero gives a node with no slots.
        this.children = new InnerArray<>(initialChildCount);
        for (int slot = 0; slot < initialChildCount; slot++) {
            children.add(null); // Reserve a placeholder slot per child.
        }
    }


    /**
     * Empties the slot in {@link #children} at {@code index}. If it held a node, the first placed {@link ConfigPoint} whose accessories
     * contain that node's model id is switched back to accessory-adding mode and made visible.
     */
    public void addAccessoryAt(int index) {
        var selected = this.children.get(index);
        // The slot is cleared before any lookup, so it stays empty even when the removed node
        // matches no ConfigPoint.
        this.children.set(index, null);

        if (selected == null) {
            return;
        }

        // Takes the first placed object holding the removed node's model id; later matches are
        // left untouched.
        @SuppressWarnings("unchecked")
        var obj = (ConfigPoint) IterableOps.firstMatch(
                selected::hasAccessory,
                this.context.getPlacedObjects()
        );

        if (obj == null) {
            return;
        }

        obj.copiedFrom = null;
        // The position returns to its anchor only while the flag is off; the mode and visibility
        // change either way.
        if ( ! Flags.NO_UI_ADDABLE_CONSTRAINTS) {
            obj.setPosition(obj.anchorPosition, false);
        }
        obj.setMode(ConfigPoint.ConfigMode.ADD_ACCESSORY);
        obj.visible = true;
    }

    /** Whether a child slot holds a node. */
    public static boolean isPresent(SceneNode node) {
        return node != null;
    }

    private boolean hasAccessory(ConfigPoint obj) {
        // Casts this node's context, so a Furniture2 that is not a Model3DObj throws
        // ClassCastException.
        return obj.data.tags.contains(((Model3DObj) this.context).modelId);
    }

    @Override
    public boolean any(Predicate2<SceneNode> filter) {
        // Iteration never yields null, so a non-null first match means some node passed the
        // filter.
        return IterableOps.firstMatch(filter, this) != null;
    }

    @Override
    public boolean contains(SceneNode value) {
        return IterableOps.containsElement(this, value);
    }

    @Override
    public <O extends SceneNode> Sequence<O> filter(Predicate2<SceneNode> filter) {
        return (Sequence<O>) new PredicateFilteredIterable<>(filter, this);
    }

    @Override
    public <O extends SceneNode> O first(Predicate2<SceneNode> filter) {
        return (O) IterableOps.firstMatch(filter, this);
    }

    @Override
    public Iterator<SceneNode> iterator() {
        // Iteration, and so filter, map, contains and reduce, covers this node itself plus every
        // non-null descendant.
        return new DepthFirstIterator(this);
    }

    @Override
    public <O> Sequence<O> map(Mapper<SceneNode, O> mapper) {
        return (Sequence<O>) (Sequence) new MappedIterable(this, mapper);
    }

    @Override
    public <U> U reduce(Reducer<SceneNode, U> step, U seed) {
        return (U) Reductions.fold(this, step, seed);
    }

    @Override
    public Sequence<SceneNode> resolve() {
        // Copies the whole subtree into an array at call time; later slot changes do not affect
        // it.
        return new InnerArray<>(this);
    }


    // region TRANSFORMS

    /** Non-null child slots, in index order, exposed lazily via a filtered iterable. */
    public Sequence<SceneNode> childNodes() {
        return new PredicateFilteredIterable<>(SceneNode::isPresent, this.children);
    }

    // endregion TRANSFORMS



}
