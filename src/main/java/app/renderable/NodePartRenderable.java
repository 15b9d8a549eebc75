/*
 * Scene-graph leaf wrapping one NodePart. The constructor builds a MeshPartPicker from the part's
 * mesh, the owner's transform at that moment and a size looked up by material id, and it wraps the
 * material as this node's parent. Picking is offered through getBehavior only while the part is
 * enabled; refresh disables the part and notifies subscribers. The node has no children, and the
 * Sequence methods run over a NodeTree.NodeIterator started from this node.
 */
package app.renderable;

import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.NodePart;

import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.MappedIterable;
import app.iterable.Mappable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import app.iterable.Sequence;
import math.Matrix42;
import app.math.vector.Vector22;
import app.math.vector.Vector32;

import collection.InnerArray;

import event.Observable2.Listener;

import render.model.ModelSource;

import scene.node.Node2;
import scene.node.Node2.Container;
import scene.node.Node2.Element2;
import scene.node.Node2.Marker;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class NodePartRenderable implements Node2.Container{
	public final static InnerArray<Node2.Container> emptyList = new InnerArray<>();
	public final InnerArray<Listener<Container>> listeners = new InnerArray<>();
	public final MeshPartPicker picker;
	public final NodePart nodePart;
	public Element2 currentMaterial;
	public final NodeTree owner;

	public NodePartRenderable ( NodeTree owner, NodePart nodePart, ModelSource pmodelSource ) {
		MeshPart part = nodePart.meshPart;
		Matrix42 meshHeightMatrix = owner.transform;
		Vector22 meshPartSize = pmodelSource.cache.get(nodePart.material.id);
		// A material with no cached size gets a zero size instead of null.
		meshPartSize = meshPartSize != null ? meshPartSize : new Vector22 ( 0, 0 );
		// The picker's oriented box is built once from the transform at this point. getTransform
		// later returns the owner's live transform, which the picker does not follow.
		picker = new MeshPartPicker( part, meshHeightMatrix, meshPartSize);
		currentMaterial = new MaterialWrapper ( nodePart.material, pmodelSource.tracker );
		this.owner = owner;
		this.nodePart = nodePart;
	}

	@Override public Matrix42 getTransform() { return owner.transform; }
	@Override public Element2 getParent() { return currentMaterial; }
	/**
	 * other must be a MaterialWrapper; its material replaces the part's material before the
	 * wrapper becomes the parent, so the two stay in step.
	 */
	@Override public void setParent(Element2 other) { nodePart.material = ( (MaterialWrapper) other ).material; currentMaterial = other; }
	@Override public String id () { return owner.node.id; }
	@Override public Iterable<Container> getChildren() { return emptyList; }
	/**
	 * A disabled part exposes no picker.
	 */
	@Override public Marker getBehavior() { return nodePart.enabled ? picker : null; }
	/**
	 * The part is disabled before notifying, so listeners already see getBehavior return null.
	 */
	@Override public void refresh() { nodePart.enabled = false;
		for ( int i = 0; i < listeners.size; i++ ) {
			if ( i >= listeners.size ) throw new NoSuchElementException ( "[InnerArrayIterator] : Out of bound next operation." );
			( (Listener) listeners.elements[i] ).onUpdate ( this ); } }
	@Override public void setStyle(Vector32 string) { owner.setStyle( string ); }
	/**
	 * Listeners are kept in subscription order and are never removed here; one added twice is
	 * called twice.
	 */
	@Override public void subscribe(Listener<Container> listener) { listeners.add( listener ); }

	// Sequence
	@Override public boolean any ( FilterableIterable.Predicate2 predicate ) { return IterableOps.firstMatch ( predicate, this ) != null; }
	@Override public boolean contains ( Container o ) { return IterableOps.containsElement ( this, o ); }
	@Override public Sequence filter ( FilterableIterable.Predicate2 predicate ) { return new PredicateFilteredIterable ( predicate, this ); }
	@Override public Container first ( FilterableIterable.Predicate2 predicate ) { return ( Container ) IterableOps.firstMatch ( predicate, this ); }
	@Override public Iterator<Container> iterator () { return new NodeTree.NodeIterator ( this ); }
	@Override public Sequence map ( Mappable.Mapper mapper ) { return new MappedIterable ( this, mapper ); }
	@Override public Object reduce ( Reducible.Reducer reducer, Object initial ) { return Reductions.fold ( this, reducer, initial ); }
	@Override public Sequence resolve () { return new InnerArray<> ( this ); }
}
