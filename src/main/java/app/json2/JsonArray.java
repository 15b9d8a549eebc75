/*
 * Ordered JSON array backed by an ArrayList, with value equality and serialization that writes the
 * elements separated by the writer's array separator.
 */
package app.json2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class JsonArray extends JsonValue2 implements Iterable<JsonValue2>
{

    public final ArrayList<JsonValue2> values = new ArrayList<>();

    public int size() {
        return values.size();
    }

    public JsonValue2 get( int index ) {
        return values.get( index );
    }

    @Override public boolean equals( Object object ) {
        if( this == object ) {
            return true;
        }
        if( object == null ) {
            return false;
        }
        // Requires an exact class match plus element-wise list equality in order; hashCode uses
        // the same list, so equal arrays hash alike.
        if( getClass() != object.getClass() ) {
            return false;
        }
        JsonArray other = (JsonArray) object;
        return values.equals( other.values );
    }

    @Override public int hashCode() {
        return values.hashCode();
    }

    @Override public Iterator<JsonValue2> iterator() {
        Iterator<JsonValue2> iterator = values.iterator();
        // Wrapped so that iteration cannot remove elements.
        return new JsonArrayIterator( iterator );
    }

    @Override public void writeTo( JsonWriter2 writer ) throws IOException {
        writer.beginArray();
        Iterator<JsonValue2> iterator = iterator();
        // The separator goes only between elements, so an empty array writes just its begin and
        // end markers.
        if( iterator.hasNext() ) {
            iterator.next().writeTo( writer );
            while( iterator.hasNext() ) {
                writer.arraySeparator();
                iterator.next().writeTo( writer );
            }
        }
        writer.endArray();
    }

    @Override public JsonArray asArray() {
        return this;
    }

}
