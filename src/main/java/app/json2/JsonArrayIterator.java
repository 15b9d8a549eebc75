/*
 * Read-only view over an array's values iterator: hasNext and next delegate, while remove always
 * throws UnsupportedOperationException.
 */
package app.json2;

import java.util.Iterator;

public final class JsonArrayIterator implements Iterator<JsonValue2> {

    public final Iterator<JsonValue2> iterator;

    public JsonArrayIterator( Iterator<JsonValue2> iterator ) { this.iterator = iterator;}

    @Override public boolean hasNext() { return iterator.hasNext(); }

    @Override public JsonValue2 next() { return iterator.next(); }

    @Override public void remove() { throw new UnsupportedOperationException(); }

}
