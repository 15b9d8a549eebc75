/*
 * Keeps an entity's local matrix (position) and world matrix (worldPosition), and pushes the world
 * matrix to subscribed listeners whenever either changes. The world matrix is the parent's world
 * matrix times the local one when the entity has a parent, and the local matrix otherwise. A
 * component built while its parent already has a transform subscribes to the parent. A parent
 * update then recomputes the child's world matrix and cascades down through the child's own
 * listeners; dispose removes that subscription.
 */
package app.scene.transform;

import app.math.vector.Vector32;

import collection.InnerArray;

import ecs.Component2;
import ecs.Entity;

import event.Observable2;
import event.Transformer;

import java.util.NoSuchElementException;
import java.util.Objects;

import math.Matrix42;
import app.math.quaternion.Quaternion2;

public final class TransformComponent implements Component2, Observable2<Matrix42> {
    /**
     * These receive the world matrix after each change, in subscription order; child components
     * register here through subscribe.
     */
    public final InnerArray<Observable2.Listener<Matrix42>> listeners;
    /**
     * recalculate applies these in order, each taking the previous state and returning the next.
     */
    public final InnerArray<Transformer<TransformState>> modifiers;
    public final Entity owner;
    /**
     * Local matrix relative to the parent's world, or to the world itself when there is no parent.
     */
    public final Matrix42 position;
    /**
     * Recomputed on every path that notifies listeners, so listeners always receive a current
     * value.
     */
    public final Matrix42 worldPosition;
    /**
     * The listener is kept alongside the parent so dispose can find and remove it; both are null
     * when the component is not linked.
     */
    private TransformComponent parentTransform;
    private Observable2.Listener<Matrix42> parentListener;

    /**
     * Mutable input for recalculate. reset restores zero translation, the identity quaternion
     * (0,0,0,1), unit scale and an identity transform.
     */
    public static final class TransformState {
        public final Vector32 translation = new Vector32(0.0f, 0.0f, 0.0f);
        public final Quaternion2 rotation = new Quaternion2();
        public final Vector32 scale = new Vector32(1.0f, 1.0f, 1.0f);
        public final Matrix42 transform = new Matrix42();

        public final void reset() {
            this.translation.zero();
            this.rotation.set(0.0f, 0.0f, 0.0f, 1.0f);
            this.scale.set(1.0f, 1.0f, 1.0f);
            this.transform.identity();
        }
    }

    @Override // ecs.Component2
    public final void activate() {
    }

    @Override // ecs.Component2
    public final void deactivate() {
    }

    /**
     * Unlinks only from the parent: it looks up the listener's index and removes nothing if the
     * index is -1. This component's own listeners are left in place.
     */
    @Override // ecs.Component2
    public final void dispose() {
        if (this.parentTransform != null) {
            final int index = this.parentTransform.listeners.indexOf(this.parentListener);
            if (index != -1) {
                this.parentTransform.listeners.remove(index);
            }
            this.parentTransform = null;
            this.parentListener = null;
        }
    }

    @Override // ecs.Component2
    public final int getComponentId() {
        return TransformEngine.componentId;
    }

    /**
     * Called through the parent's listener with the parent's new world matrix; it recomputes this
     * world matrix as parent × local, then cascades.
     */
    private void notifyListeners(Matrix42 parentWorld) {
        this.worldPosition.setValues(parentWorld.values);
        this.worldPosition.multiply(this.position);
        InnerArray<Observable2.Listener<Matrix42>> listeners = this.listeners;
        Objects.requireNonNull(listeners);
        for (int i = 0; i < listeners.size; i++) {
            if (i >= listeners.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            ((Observable2.Listener) listeners.elements[i]).onUpdate(this.worldPosition);
        }
    }

    /**
     * Runs the modifier chain, builds a local matrix from rotation, translation and scale, and
     * premultiplies it by state.transform. It then sets position to that result × the old
     * position. For example, with an identity transform, a translation of (1,0,0) turns a local
     * translation of (2,0,0) into (3,0,0).
     */
    public final void recalculate(TransformState transformState) {
        InnerArray<Transformer<TransformState>> modifiers = this.modifiers;
        Objects.requireNonNull(modifiers);
        for (int i = 0; i < modifiers.size; i++) {
            if (i >= modifiers.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            // A modifier may return a different state object; only the last one returned feeds the
            // matrix build.
            transformState = (TransformState) ((Transformer) modifiers.elements[i]).transform(transformState);
        }
        Matrix42 local = new Matrix42(transformState.rotation, transformState.translation, transformState.scale);
        Matrix42 transform = transformState.transform;
        Objects.requireNonNull(transform);
        Matrix42 combined = new Matrix42(transform);
        combined.multiply(local);
        // If a parent exists, it must hold a TransformComponent, because that component's
        // worldPosition is read without a null check.
        if (this.owner.getParent() != null) {
            TransformComponent transformComponent = (TransformComponent) this.owner.getParent().getComponent(TransformEngine.componentId);
            Objects.requireNonNull(this.position);
            Matrix42 updated = new Matrix42(combined);
            updated.multiply(this.position);
            this.position.setValues(updated.values);
            Matrix42 parentWorld = transformComponent.worldPosition;
            Objects.requireNonNull(this.worldPosition);
            this.worldPosition.setValues(parentWorld.values);
            this.worldPosition.multiply(this.position);
        } else {
            Objects.requireNonNull(this.position);
            Matrix42 updated = new Matrix42(combined);
            updated.multiply(this.position);
            this.position.setValues(updated.values);
            // Without a parent, the world matrix equals the new local matrix.
            this.worldPosition.set(this.position);
        }
        InnerArray<Observable2.Listener<Matrix42>> listeners = this.listeners;
        Objects.requireNonNull(listeners);
        for (int i = 0; i < listeners.size; i++) {
            if (i >= listeners.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            ((Observable2.Listener) listeners.elements[i]).onUpdate(this.worldPosition);
        }
    }

    @Override // event.Observable2
    public final void subscribe(Observable2.Listener<Matrix42> listener) {
        this.listeners.add(listener);
    }

    /**
     * Replaces the local matrix outright instead of composing with it, then refreshes the world
     * matrix and notifies.
     */
    public final void setPosition(Matrix42 matrix) {
        this.position.setValues(matrix.values);
        if (this.owner.getParent() != null) {
            this.worldPosition.setValues(((TransformComponent) this.owner.getParent().getComponent(TransformEngine.componentId)).worldPosition.values);
            this.worldPosition.multiply(matrix);
        } else {
            this.worldPosition.setValues(matrix.values);
        }
        InnerArray<Observable2.Listener<Matrix42>> listeners = this.listeners;
        Objects.requireNonNull(listeners);
        for (int i = 0; i < listeners.size; i++) {
            if (i >= listeners.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            ((Observable2.Listener) listeners.elements[i]).onUpdate(this.worldPosition);
        }
    }

    /**
     * Applies the matrix on the right of the current local matrix, so the move happens in the
     * local frame. setPosition then updates the world matrix and the listeners.
     */
    public final void translate(Matrix42 matrix) {
        Objects.requireNonNull(this.position);
        Matrix42 moved = new Matrix42(this.position);
        moved.multiply(matrix);
        setPosition(moved);
    }

    /**
     * Lets outside code push a parent world matrix into a component as though its parent had
     * changed.
     */
    public static void propagate(TransformComponent transformComponent, Matrix42 matrix) {
        transformComponent.notifyListeners(matrix);
    }

    public TransformComponent(Entity entity) {
        this.position = new Matrix42();
        this.worldPosition = new Matrix42();
        this.listeners = new InnerArray<>();
        this.modifiers = new InnerArray<>();
        this.owner = entity;
        // Linking happens only here: the component follows its parent only if the parent already
        // has a TransformComponent when this one is built.
        if (this.owner.getParent() != null) {
            final TransformComponent transformComponent = (TransformComponent) this.owner.getParent().getComponent(TransformEngine.componentId);
            if (transformComponent != null) {
                // Follow the parent's world transform
                this.parentListener = new Observable2.Listener() {
                    @Override // event.Observable2.Listener
                    public final void onUpdate(Object obj) {
                        TransformComponent.this.notifyListeners((Matrix42) obj);
                    }
                };
                this.parentTransform = transformComponent;
                transformComponent.subscribe(this.parentListener);
            }
        }
    }
}
