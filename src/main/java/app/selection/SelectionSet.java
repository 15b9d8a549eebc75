/*
 * Holds the selected objects, a parallel list of their ids, the shared orientation and the
 * combined flags. Every change to the id list happens under a lock on the set and is followed by
 * emitting a new id array on the static idCache, so subscribers see the latest ids.
 */
package app.selection;

import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.observable.LatestValueSubject;
import app.scene4.Furniture2;

import collection.InnerArray;

import java.util.Iterator;

public final class SelectionSet implements Iterable<Furniture2> {

    /**
     * Static, so every SelectionSet publishes to the same subject; it starts with an empty array.
     */
    public static final LatestValueSubject<InnerArray<Long>> idCache =
        new LatestValueSubject<>(new InnerArray<>());

    public final InnerArray<Furniture2> objects = new InnerArray<>();
    public final InnerArray<Long> objectIds = new InnerArray<>();
    public Model3D.Orientation orientation = Model3D.Orientation.floor;
    // Bitwise AND of the flags of all selected objects
    public int selectionFlags = 7;

    public final void clear() {
        this.objects.clear();
        synchronized (this) {
            this.objectIds.clear();
            idCache.emit(snapshotIds());
        }
        recomputeFlags();
        this.orientation = Model3D.Orientation.floor;
    }

    public final void recomputeFlags() {
        // Starting from 7 sets the three low bits, so an empty selection reports all of them. For
        // example, counters 5 and 6 combine to 4.
        this.selectionFlags = 7;
        for (int i = 0; i < this.objects.size; i++) {
            final var furniture = (Furniture2) this.objects.elements[i];
            this.selectionFlags &= furniture.counter;
        }
    }

    @Override
    public final Iterator<Furniture2> iterator() {
        return new InnerArray.InnerArrayIterator<>(this.objects);
    }

    public final void select(final Furniture2 furniture) {
        // Replaces any previous selection with this single object and takes its orientation.
        this.orientation = furniture.getOrientation();
        synchronized (this) {
            this.objects.clear();
            this.objects.add(furniture);
            this.objectIds.clear();
            this.objectIds.add(Long.valueOf(furniture.furnitureId));
            idCache.emit(snapshotIds());
        }
        recomputeFlags();
    }

    public static boolean isDifferent(final Furniture2 first, final Furniture2 second) {
        return differs(first, second);
    }

    private static boolean differs(final Furniture2 first, final Furniture2 second) {
        // Compares identities only, so two distinct objects with equal contents still count as
        // different.
        return second != first;
    }

    public final boolean contains(final Furniture2 furniture) {
        return this.objects.contains(furniture);
    }

    public final boolean hasSelection() {
        return !objects.isEmpty();
    }

    final InnerArray<Long> snapshotIds() {
        return new InnerArray<Long>(this.objectIds);
    }


}
