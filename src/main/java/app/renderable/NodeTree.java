/*
 * Wraps a libGDX model Node as a Node2.Container tree. The constructor copies the node's global
 * transform and builds one NodePartRenderable per part, then one NodeTree per child node,
 * recursing through the hierarchy. Iteration walks this tree and every nested tree, so the query
 * methods see the root, each part and each subtree. setStyle moves the node, then refreshes the
 * cached transforms and each part's picking box. Parent, behavior, refresh and listener calls do
 * nothing.
 */
package app.renderable;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;

import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.MappedIterable;
import app.iterable.Mappable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import app.iterable.Sequence;
import app.math.vector.Vector32;
import collection.InnerArray;
import event.Observable2;
import math.Matrix42;
import render.model.ModelSource;
import scene.node.Node2;

import java.util.ArrayDeque;
import java.util.Iterator;

public final class NodeTree implements Node2.Container {

    public final Node node;
    public final Matrix42 transform;
    public final InnerArray<Node2.Container> children = new InnerArray<>();

    /**
     * Iterates over a container, then over the children of every nested node tree.
     */
    public static final class NodeIterator implements Iterator<Node2.Container> {

        /**
         * Used as a FIFO queue: add appends to the tail and pop takes the head, so the walk is
         * breadth-first. For example, a root holding trees C1 (part A) and C2 (part B) yields
         * root, C1, C2, A, B.
         */
        public final ArrayDeque<Node2.Container> stack = new ArrayDeque<>();

        public NodeIterator(Node2.Container container) {
            stack.add(container);
        }

        @Override
        public final boolean hasNext() {
            return !stack.isEmpty();
        }

        @Override
        public Node2.Container next() {
            final Node2.Container container = stack.pop();
            // Only NodeTree entries are expanded; parts are returned as leaves.
            if (container instanceof NodeTree) {
                final NodeTree nodeWrapper = (NodeTree) container;
                stack.addAll(nodeWrapper.children);
            }
            return container;
        }
    }


    public NodeTree(Node node, ModelSource context) {
        this.node = node;
        // Copies the node's current global transform values. A later change to the node appears
        // only after updateTransforms.
        this.transform = new Matrix42(node.globalTransform.val);
        // Parts are added before child trees, which fixes the iteration order.
        for (NodePart part : node.parts) {
            children.add(new NodePartRenderable(this, part, context));
        }
        for (Node node1 : node.getChildren()) {
            children.add(new NodeTree(node1, context));
        }
    }


    public static InnerArray<Node2.Container> childrenOf(NodeTree nodeTree) {
        return nodeTree.children;
    }

    @Override
    public final String id() {
        return node.id;
    }

    @Override
    public final Node2.Element2 getParent() {
        // The tree keeps no parent; setParent ignores its argument and getBehavior returns null.
        return null;
    }

    @Override
    public final void setParent(Node2.Element2 element2) {

    }

    @Override
    public final Node2.Marker getBehavior() {
        return null;
    }

    @Override
    public final Matrix42 getTransform() {
        return transform;
    }

    @Override
    public final Iterable<Node2.Container> getChildren() {
        return children;
    }

    /**
     * Does nothing, and subscribe keeps no listener, so no one is notified of changes.
     */
    @Override
    public final void refresh() {
    }

    @Override
    public final void subscribe(Observable2.Listener<Node2.Container> listener) {
    }

    /**
     * Adds the vector to the node's local translation. calculateTransforms(true) recomputes this
     * node and its descendants, and updateTransforms then copies the results into the wrappers.
     */
    @Override
    public final void setStyle(Vector32 vector) {
        this.node.translation.add(vector.x, vector.y, vector.z);
        node.calculateTransforms(true);
        updateTransforms();
    }

    /**
     * The tree's own transform is copied before the loop, so parts owned by this tree see the new
     * matrix. Nested trees recurse.
     */
    public final void updateTransforms() {
        transform.set(node.globalTransform.val);
        for (Node2.Container child : this.children) {
            if (child instanceof NodeTree) {
                final NodeTree nodeWrapper = (NodeTree) child;
                nodeWrapper.updateTransforms();
            } else if (child instanceof NodePartRenderable) {
                final NodePartRenderable nodePartRenderable = (NodePartRenderable) child;
                final MeshPartPicker meshPartPicker = nodePartRenderable.picker;
                final Matrix42 combinedTransform = nodePartRenderable.owner.transform;
                // update oriented box with combinedTransform.
                meshPartPicker.orientedBox.setFromParts(
                        meshPartPicker.boundingBox.extent,
                        Vector32.UNIT_X,
                        Vector32.UNIT_Y,
                        Vector32.UNIT_Z,
                        meshPartPicker.boundingBox.center
                );
                // The corners of the axis-aligned box around the part's bounds are read before
                // reset. Each corner is then moved by the owner's transform and added back, so the
                // box ends up enclosing the transformed corners.
                final Vector32[] corners = meshPartPicker.orientedBox.getCorners();
                meshPartPicker.orientedBox.reset();
                for (int i = 0; i < 8; i++) {
                    final Vector32 orientedCorner = corners[i];
                    orientedCorner.mulMat(combinedTransform);
                    meshPartPicker.orientedBox.extend(orientedCorner);
                }
            }
        }
    }

    @Override
    public final Sequence filter(FilterableIterable.Predicate2 predicate) {
        return new PredicateFilteredIterable(predicate, this);
    }

    @Override
    public final Node2.Container first(FilterableIterable.Predicate2 predicate) {
        return (Node2.Container) IterableOps.firstMatch(predicate, this);
    }

    @Override
    public final boolean any(FilterableIterable.Predicate2 predicate) {
        return this.first(predicate) != null;
    }

    @Override
    public final boolean contains(Node2.Container o) {
        return IterableOps.containsElement(this, o);
    }

    @Override
    public final Iterator<Node2.Container> iterator() {
        // Iteration starts at this tree itself, so queries include the root.
        return new NodeIterator(this);
    }

    @Override
    public final Sequence resolve() {
        return new InnerArray<>(this);
    }

    @Override
    public final Object reduce(Reducible.Reducer reducer, Object o) {
        return Reductions.fold(this, reducer, o);
    }

    @Override
    public final Sequence map(Mappable.Mapper mapper) {
        return new MappedIterable(this, mapper);
    }
}
