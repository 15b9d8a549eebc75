/*
 * Zips an object's name and value iterators into JsonMember pairs, advancing both together on each
 * call to next.
 */
package app.json2;

import java.util.Iterator;

public final class JsonObjectIterator implements Iterator<JsonObject.JsonMember> {

    public final Iterator<String> nameIterator;
    public final Iterator<JsonValue2> valueIterator;

    public JsonObjectIterator(Iterator<String> nameIterator, Iterator<JsonValue2> valueIterator) {
        this.nameIterator = nameIterator;
        this.valueIterator = valueIterator;
    }

    /**
     * Only names are checked, so this relies on the two lists having equal length.
     */
    @Override public boolean hasNext() { return nameIterator.hasNext(); }

    @Override public JsonObject.JsonMember next() {
        String name = nameIterator.next();
        JsonValue2 value = valueIterator.next();
        return new JsonObject.JsonMember(name, value );
    }

    @Override public void remove() { throw new UnsupportedOperationException(); }

}
