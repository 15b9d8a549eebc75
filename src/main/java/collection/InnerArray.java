/*
 * A growable list backed by an Object array plus a size count, where only slots below size are
 * live. Single appends grow the array by about 1.75 times, with a minimum of 8 slots. Bulk and
 * positional inserts grow it to exactly the needed length, and grow copies the live prefix into a
 * new array. The nested iterator reads the list's public fields directly, so changes made through
 * the list during a walk show up at once. The Sequence operations filter, map, first, any and
 * reduce pass this list to helper iterables and reductions.
 */
package collection;

import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.Mappable;
import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import app.iterable.Sequence;

import util.AppUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class InnerArray<DataType>
        implements List<DataType>, Sequence<DataType> {
    // Made as Object[] (no element class is known), so callers cast each element they read.
    public Object[] elements;

    /**
     * Count of live elements. The slots from size up to elements.length are not read by get or by
     * the iterator.
     */
    public int size = 0;

    /**
     * Forward iterator over a live InnerArray. cursor is the index of the next element to return,
     * so cursor - 1 is the element returned last.
     */
    public static final class InnerArrayIterator<Der>
            implements Iterator<Der> {
        public InnerArray<Der> array;
        public int cursor;

        public InnerArrayIterator(final InnerArray<Der> array) {
            this.array = array;
            this.cursor = 0;
        }

        @Override
        public Der next() {
            // Checks against the list's current size, so removals made during iteration shorten
            // the walk.
            if (this.cursor >= this.array.size) {
                throw new NoSuchElementException(
                    new StringBuilder(
                        "[InnerArrayIterator] : Out of bound next operation.")
                        .toString()
                );
            }
            final Der value = (Der) this.array.elements[this.cursor];
            this.cursor = this.cursor + 1;
            return value;
        }

        @Override
        public void remove() {
            // remove needs an earlier next call, meaning cursor is above 0. Because the last
            // element is swapped in, element order is not kept.
            if (this.cursor > this.array.size || this.cursor == 0) {
                throw new NoSuchElementException(
                    new StringBuilder(
                        "[InnerArrayIterator] : Out of bound delete operation.")
                        .toString()
                );
            }
            // the last element takes the place of the removed one
            this.array.elements[this.cursor - 1] =
                this.array.elements[this.array.size - 1];
            this.array.size = this.array.size - 1;
            // Stepping back makes the next call return the element just moved into the freed slot,
            // so that element is not skipped. Example: for [a, b, c] after reading a, remove puts
            // c at index 0, size becomes 2 and cursor 0, and next then returns c.
            this.cursor = this.cursor - 1;
        }

        @Override
        public boolean hasNext() {
            return this.cursor < this.array.size;
        }
    }

    @Override
    public void sort(final Comparator<? super DataType> comparator) {
        AppUtils.sortRange(
            (DataType[]) this.elements,
            this.size,
            comparator
        );
    }

    /**
     * The argument here is the starting capacity, not a count, and the list starts empty.
     */
    public InnerArray(final int size) {
        this.elements = (DataType[])new Object[size];
    }

    public InnerArray() {
        this(16);
    }

    /**
     * Capacity equals the argument count, so addArray fits every element without growing.
     */
    public InnerArray(final DataType... array) {
        this(array.length);
        this.addArray(array);
    }

    public void addArray(final DataType[] s) {
        final int n = s.length;
        // An empty array must return early, because checkRange(0, 0, 0) fails its first test and
        // would throw.
        if (n == 0) {
            return;
        }
        final int n2 = n + 0;
        checkRange(s.length, 0, n2);
        // Grows once to exactly size + n so the add loop below never reaches its 1.75 growth step.
        // Example: size 10, capacity 12, adding 5 grows the array to 15.
        if (this.size + n > this.elements.length) {
            this.grow(n - 0 + this.size);
        }
        for (int i = 0; i < n2; ++i) {
            this.add(s[i]);
        }
    }

    @Override
    public boolean isEmpty() {
        return this.size == 0;
    }

    @Override
    public DataType get(final int i) {
        if (i >= this.size) {
            throw new IndexOutOfBoundsException(
                new StringBuilder(
                    "[InnerArray] : index : ").append(i)
                    .append(" is out of the array bound : ")
                    .append(this.size)
                    .toString()
            );
        }
        return (DataType) this.elements[i];
    }

    /**
     * Throws unless n2 < n and n2 <= n3 <= n, where n is the source length and [n2, n3) is the
     * range. Because the start must be strictly below n, a range starting at n is rejected even
     * when it is empty.
     */
    public static void checkRange(
        final int n,
        final int n2,
        final int n3
    ) {
        if (n2 >= n || n3 > n || n2 > n3) {
            throw new IndexOutOfBoundsException(
                new StringBuilder(
                    "[InnerArray] : elements are")
                    .append(" outside of the copied array capacity.")
                    .toString()
            );
        }
    }

    /**
     * Copies the first n live elements into array starting at index 0 and returns that array. If
     * array is too short, List.toArray makes a new array with the same runtime component type.
     */
    public Object[] copyTo(final Object[] array, final int n) {
        if (n == 0) {
            return array;
        }
        checkRange(this.size, 0, n);
        if (array.length < n + 0) {
            return Arrays.asList(this.elements).subList(0, n).toArray(array);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            array[n2] = this.elements[j];
            ++n2;
        }
        return array;
    }

    /**
     * Wraps exactly one element in a backing array of length 1, so the next add grows it to 8.
     */
    public InnerArray(final DataType dataType) {
        this.elements = (DataType[])new Object[] { dataType };
        this.size = 1;
    }

    /**
     * Pre-sizes to the list's size when the iterable is a List, and to 16 slots otherwise. It then
     * appends each element in iteration order.
     */
    public InnerArray(final Iterable<DataType> iterable) {
        this(iterable instanceof List ? ((List)iterable).size() : 16);
        for (final DataType dataType : iterable) {
            this.add(dataType);
        }
    }

    @Override
    public <T> T[] toArray(final T[] array) {
        return (T[])this.copyTo(array, this.size);
    }

    /**
     * Replaces the backing array with one of length n that holds the first min(size, n) elements.
     * A smaller n drops the tail and lowers size to match.
     */
    public void grow(final int n) {
        final Object[] elements = new Object[n];
        for (int i = 0; i < Math.min(this.size, n); ++i) {
            elements[i] = this.elements[i];
        }
        this.elements = (DataType[])elements;
        this.size = Math.min(this.size, n);
    }

    @Override
    public int indexOf(final Object o) {
        // Non-null o is compared with o.equals(element) and null o by identity, so equals is never
        // called on a null receiver. The lowest matching index is returned.
        if (o != null) {
            for (int i = 0; i < this.size; ++i) {
                if (o.equals(this.elements[i])) {
                    return i;
                }
            }
        }
        else {
            for (int j = 0; j < this.size; ++j) {
                if (this.elements[j] == null) {
                    return j;
                }
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf(final Object o) {
        return 0;
    }

    @Override
    public Iterator iterator() {
        return new InnerArrayIterator<>(this);
    }

    @Override
    public boolean contains(final Object o) {
        return this.indexOf(o) != -1;
    }

    @Override
    public boolean retainAll(final Collection<?> collection) {
        return false;
    }

    /**
     * Each entry removes every equal element, keeping order; a null entry throws
     * NullPointerException from equals.
     */
    @Override
    public boolean removeAll(final Collection<?> collection) {
        boolean b = false;
        int n = this.size;
        final Object[] elements = this.elements;
        for (final Object o : collection) {
            for (int i = 0; i < n; ++i) {
                if (o.equals(elements[i])) {
                    // remove(i) shifts later elements left, so n shrinks and i steps back to
                    // re-check the slot. Example: removing b from [a, b, b] removes at index 1
                    // twice and leaves [a].
                    this.remove(i);
                    --n;
                    b = true;
                    --i;
                }
            }
        }
        return b;
    }

    @Override
    public ListIterator<DataType> listIterator() {
        return null;
    }

    @Override
    public boolean addAll(final Collection<? extends DataType> collection) {
        // Goes through addAllSafe, so a null collection or a failure while adding is printed and
        // reported as false rather than thrown.
        return this.addAllSafe(collection);
    }

    @Override
    public boolean add(final DataType t) {
        // A full array grows to 1.75 times its size with a minimum of 8. Sizes 0 and 4 both grow
        // to 8, and size 16 grows to 28.
        if (this.size == this.elements.length) {
            this.grow(Math.max(8, (int)(this.size * 1.75f)));
        }
        this.elements[this.size++] = t;
        return true;
    }

    @Override
    public ListIterator<DataType> listIterator(final int n) {
        return null;
    }

    @Override
    public void clear() {
        // Nulls each live slot so the array drops its references, but keeps the current capacity.
        for (int i = 0; i < this.size; ++i) {
            this.elements[i] = null;
        }
        this.size = 0;
    }

    @Override
    public boolean addAll(final int n, final Collection<?extends DataType> collection) {
        // Inserts the collection at n by shifting the tail right by its length and copying the new
        // elements into the gap. Example: [a, b, c] with n = 1 and [x, y] gives [a, x, y, b, c].
        if (n > this.size || n < 0) {
            throw new IndexOutOfBoundsException(
                "Index " + n
                    + " is out of bounds [" + 0 + ","
                    + this.size + "]");
        }
        final Object[] array = collection.toArray();
        final int length = array.length;
        if (this.size + length > this.elements.length) {
            this.grow(this.size + length);
        }
        final int n2 = this.size - n;
        if (n2 > 0) {
            System.arraycopy(this.elements, n, this.elements, n + length, n2);
        }
        System.arraycopy(array, 0, this.elements, n, length);
        this.size += length;
        return length != 0;
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    public List<DataType> subList(final int n, final int n2) {
        // Returns an independent InnerArray copy of elements n up to n2, so later changes to it do
        // not reach this list.
        final int size = this.size;
        if (n < 0) {
            throw new IndexOutOfBoundsException("fromIndex = " + n);
        }
        if (n2 > size) {
            throw new IndexOutOfBoundsException("toIndex = " + n2);
        }
        if (n > n2) {
            throw new IllegalArgumentException(
                "fromIndex(" + n + ") > toIndex(" + n2 + ")");
        }
        final int count = n2 - n;
        final InnerArray<DataType> list =
            new InnerArray<>(count);
        if (count != 0) {
            final int end = n + count;
            checkRange(this.size(), n, end);
            final int needed = list.size + count;
            if (needed > list.elements.length) {
                list.grow(needed);
            }
            for (int i = n; i < end; ++i) {
                list.add(this.get(i));
            }
        }
        return list;
    }

    @Override
    public void add(final int n, final DataType t) {
        if (n > this.size) {
            throw new IndexOutOfBoundsException(
                "index can't be > size: " + n + " > " + this.size);
        }
        // Grows before shifting, so that arraycopy has a free slot to move the tail one place
        // right.
        if (this.size == this.elements.length) {
            this.grow(Math.max(8, (int)(this.size * 1.75f)));
        }
        System.arraycopy(this.elements, n, this.elements, n + 1, this.size - n);
        ++this.size;
        this.elements[n] = t;
    }

    @Override
    public DataType set(final int n, final DataType t) {
        if (n >= this.size) {
            throw new IndexOutOfBoundsException(
                new StringBuilder("[InnerArray] : index : ")
                    .append(n)
                    .append(" is out of the array bound :")
                    .append(this.size)
                    .toString()
            );
        }
        final DataType old = (DataType) this.elements[n];
        this.elements[n] = t;
        return old;
    }

    @Override
    public DataType remove(final int n) {
        // Shifts the tail left to keep element order, then nulls the freed last slot so it holds
        // no reference.
        if (n >= this.size) {
            throw new IndexOutOfBoundsException(
                "index can't be >= size: " + n + " >= " + this.size);
        }
        final Object[] elements = this.elements;
        final DataType t = (DataType) elements[n];
        --this.size;
        System.arraycopy(elements, n + 1, elements, n, this.size - n);
        elements[this.size] = null;
        return t;
    }

    @Override
    public boolean containsAll(final Collection<?> collection) {
        for (final Object o : collection) {
            if (this.indexOf(o) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds elements one at a time in iteration order. Any exception, including the null-argument
     * case, is printed and turned into false. Elements added before the failure stay in the list.
     */
    public boolean addAllSafe(final Iterable<? extends DataType> iterable) {
        try {
            if (iterable != null) {
                for (final DataType dataType : iterable) {
                    this.add(dataType);
                }
            }
            else {
                throw new NullPointerException(
                    "addAll: collection must not be null!");
            }
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public Object[] toArray() {
        // The new array is sized exactly to size, so copyTo fills it in place.
        return this.copyTo(new Object[this.size], this.size);
    }

    @Override
    public Sequence resolve() {
        return new InnerArray<>(this);
    }

    @Override
    public boolean any(final FilterableIterable.Predicate2 predicate) {
        return IterableOps.firstMatch(predicate, this) != null;
    }

    @Override
    public Sequence filter(final FilterableIterable.Predicate2 predicate) {
        return new PredicateFilteredIterable(predicate, this);
    }

    @Override
    public Sequence map(final Mappable.Mapper mapper) {
        return new MappedIterable(this, mapper);
    }

    @Override
    public Object first(final FilterableIterable.Predicate2 predicate) {
        return IterableOps.firstMatch(predicate, this);
    }

    @Override
    public Object reduce(final Reducible.Reducer reducer, final Object initial) {
        return Reductions.fold(this, reducer, initial);
    }

    @Override
    public boolean remove(final Object o) {
        // Removes only the first equal element, moving the last element into its slot. Unlike
        // remove(int), this does not keep element order.
        final int indexOf = this.indexOf(o);
        if (indexOf != -1) {
            this.elements[indexOf] = this.elements[this.size - 1];
            --this.size;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Each element is followed by ", ", so a list holding a and b prints as "[ a, b,  ]".
        final StringBuilder sb = new StringBuilder("[ ");
        for (int i = 0; i < this.size; ++i) {
            if (i >= this.size) {
                throw new NoSuchElementException(
                    "[InnerArrayIterator] : Out of bound next operation.");
            }
            sb.append(this.elements[i].toString());
            sb.append(", ");
        }
        sb.append(" ]");
        return sb.toString();
    }
}
