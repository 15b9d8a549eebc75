/*
 * Sequence over the vertex positions of a picker's mesh. Each iterator call creates a new
 * VertexIterator through positionsOf, so every query such as any, contains or first re-reads the
 * mesh's vertex array. resolve copies the positions present at that moment into an InnerArray.
 */
package app.renderable;

import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.MappedIterable;
import app.iterable.Mappable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import app.iterable.Sequence;

import collection.InnerArray;

import java.util.Iterator;

public final class PositionIterable implements Sequence {
	public final MeshPartPicker picker;

	public PositionIterable(MeshPartPicker picker) {
		this.picker = picker;
	}

	@Override public boolean any ( FilterableIterable.Predicate2 predicate ) { return IterableOps.firstMatch ( predicate, this ) != null; }
	@Override public boolean contains ( Object o ) { return IterableOps.containsElement( this, o ); }
	@Override public Sequence filter ( FilterableIterable.Predicate2 predicate ) { return new PredicateFilteredIterable ( predicate, this ); }
	@Override public Object first ( FilterableIterable.Predicate2 predicate ) { return IterableOps.firstMatch ( predicate, this ); }

	@Override public Iterator iterator() {
		// A fresh iterator on each call lets several passes run independently, each starting from
		// the first vertex.
		return MeshPartPicker.positionsOf( picker );
	}

	@Override public Sequence map ( Mappable.Mapper mapper ) { return new MappedIterable ( this, mapper ); }
	@Override public Object reduce ( Reducible.Reducer reducer, Object initial ) { return Reductions.fold ( this, reducer, initial ); }
	@Override public Sequence resolve () { return new InnerArray<> ( this ); }
}
