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

import app.scene4.Model3DObj;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Link in a chain of scene nodes, each pointing back to the link it was reached from. Iterating yields the link's node and its
 * non-standalone descendants.
 */
public final class NodePath implements Sequence<SceneNode> {

    // region NESTED — DescendantIterator

    /** Breadth-first {@link Iterator} over {@code root} and every non-standalone descendant. */
    public static final class DescendantIterator implements Iterator<SceneNode> {

        /** Work queue of nodes pending expansion. */
        public final ArrayDeque<SceneNode> pending = new ArrayDeque<>();

        public DescendantIterator(SceneNode origin) {
            // The start node is always yielded, even when it is standalone itself.
            pending.add(origin); // Seed the walk with the start node.
        }

        @Override
        public boolean hasNext() {
            return !pending.isEmpty();
        }

        @Override
        public SceneNode next() {
            // pop reads the head and add appends at the tail, so the walk is breadth-first.
            SceneNode node = pending.pop();
            // A standalone child is never queued, so its whole subtree is left out of this walk,
            // not just the child.
            for (Object child : node.childNodes().filter(DescendantIterator::accepts)) {
                pending.add((SceneNode) child);
            }
            return node;
        }

        /** Skips standalone nodes. */
        public static boolean accepts(SceneNode node) {
            // Casts the context, so every child reached must hold a Model3DObj.
            return !((Model3DObj) node.context).isStandalone;
        }
    }

    // endregion NESTED — DescendantIterator


    /** The node at this link. */
    public final SceneNode node;

    /** Link this one was reached from; null at the root. */
    public final NodePath parent;


    /** Creates a chain link pointing back to {@code parent}. */
    public NodePath(NodePath parent, SceneNode node) {
        this.node = node;
        this.parent = parent;
    }

    /** Creates a root chain with no predecessor. */
    public static NodePath of(SceneNode node) {
        return new NodePath(null, node);
    }

    @Override
    public boolean any(Predicate2<SceneNode> filter) {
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
        // Only the node is used; the parent link plays no part in iteration.
        return new DescendantIterator(this.node);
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
        return new InnerArray<>(this);
    }
}
