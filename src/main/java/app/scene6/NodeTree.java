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
 * Node tree of the v4 scene. Wraps a {@link NodePath} and exposes a {@link PathWalker} that walks the tree breadth-first, recording
 * each step's parent link.
 */
public final class NodeTree implements Sequence<NodePath> {

    // region NESTED — PathWalker

    /**
     * Breadth-first {@link Iterator} yielding the root path and, for every standalone child found below a path, a new path linked to
     * that path.
     */
    public static final class PathWalker implements Iterator<NodePath> {

        /** FIFO queue of chain links pending expansion. */
        public final ArrayDeque<NodePath> pending = new ArrayDeque<>();

        public PathWalker(NodePath start) {
            pending.add(start);
        }

        @Override
        public boolean hasNext() {
            return !pending.isEmpty();
        }

        @Override
        public NodePath next() {
            // pop reads the head and add appends at the tail, so paths come out breadth-first.
            NodePath curr = pending.pop();
            // Folds over curr, meaning its node and all non-standalone descendants, collecting
            // each one's standalone children. Example: root A has non-standalone child B, which
            // has standalone child S; the path for A covers A and B, and S opens a new path whose
            // parent is A's path.
            InnerArray<SceneNode> list = (InnerArray<SceneNode>) Reductions.fold(curr, (chain, mod) -> PathWalker.appendChildren((InnerArray<SceneNode>) chain, (SceneNode) mod), new InnerArray<SceneNode>());
            for (SceneNode v : list) {
                // Each standalone child starts a path segment linked back to curr, so every node
                // falls inside exactly one yielded path.
                pending.add(new NodePath(curr, v));
            }
            return curr;
        }

        /** Whether the node's furniture is standalone. */
        public static boolean isHiddenNode(SceneNode mod) {
            // Casts the context, so every child reached must hold a Model3DObj.
            return ((Model3DObj) mod.context).isStandalone;
        }

        /** Appends the standalone children of {@code mod} to {@code chain}. */
        public static InnerArray<SceneNode> appendChildren(InnerArray<SceneNode> chain, SceneNode mod) {
            // Keeps only standalone children, the opposite of the filter in DescendantIterator, so
            // the two split the tree between them.
            Iterator iter = mod.childNodes().filter(PathWalker::isHiddenNode).iterator();
            while (iter.hasNext()) {
                SceneNode child = (SceneNode) iter.next();
                chain.add(child);
            }
            return chain;
        }
    }

    // endregion NESTED — PathWalker


    /** Root path from which all descendants are derived. */
    public final NodePath root;


    /** Seeds a new tree from the given root node. */
    public NodeTree(SceneNode subroot) {
        // The root path has a null parent; every later path links back to it.
        this.root = NodePath.of(subroot);
    }

    @Override
    public boolean any(Predicate2<NodePath> filter) {
        return IterableOps.firstMatch(filter, this) != null;
    }

    @Override
    public boolean contains(NodePath value) {
        return IterableOps.containsElement(this, value);
    }

    @Override
    public <O extends NodePath> Sequence<O> filter(Predicate2<NodePath> filter) {
        return (Sequence<O>) new PredicateFilteredIterable<>(filter, this);
    }

    @Override
    public <O extends NodePath> O first(Predicate2<NodePath> filter) {
        return (O) IterableOps.firstMatch(filter, this);
    }

    @Override
    public Iterator<NodePath> iterator() {
        return new PathWalker(this.root);
    }

    @Override
    public <O> Sequence<O> map(Mapper<NodePath, O> mapper) {
        return (Sequence<O>) (Sequence) new MappedIterable(this, mapper);
    }

    @Override
    public <U> U reduce(Reducer<NodePath, U> step, U seed) {
        return (U) Reductions.fold(this, step, seed);
    }

    @Override
    public Sequence<NodePath> resolve() {
        return new InnerArray<>(this);
    }
}
