/*
 * Declares a scene node that passes getTarget and getKey through to a wrapped Renderer, while
 * subclasses supply its behavior, container, transform and per-frame update. Container describes a
 * tree element with a transform, a parent, children and a style. Element2 is a sequence of typed
 * properties created per MaterialUsage, either as values or as links.
 */
package scene.node;

import app.asset2.AssetKey;
import app.iterable.Sequence;
import app.math.vector.Vector32;
import event.Observable2;
import material.MaterialUsage;
import math.Matrix42;
import render2.Renderer;

public abstract class Node2 implements Renderer{

    public interface Marker {

    }

    public static interface Container extends Sequence<Container>,Observable2<Container>{
        Matrix42 getTransform();
        Marker getBehavior();
        String id();
        void refresh();
        void setParent(Element2 element);
        Node2.Element2 getParent();
        void setStyle(Vector32 style);
        Iterable<Container> getChildren();
    }

    public static interface Element2 extends Sequence<Property<?>> {
        <Data> Property<Data> createValue(MaterialUsage name);
        <Data> Property<Data> createLink(MaterialUsage name);
        Element2 copy();
        String id();
        void setName(String string);
    }

    /**
     * getTarget and getKey are final and forward to this renderer, so subclasses cannot change
     * what they return.
     */
    public final Renderer delegate;
    public Node2(final Renderer delegate){this.delegate=delegate;}
    @Override public final Node2 getTarget(){return this.delegate.getTarget();}
    @Override public final AssetKey getKey(){return delegate.getKey();}

    public abstract Observer getBehavior();
    public abstract Container getContainer();
    public abstract Matrix42 getTransform();
    public abstract void update(final float delta);
    public abstract void setTransform(final Matrix42 transform);
}
