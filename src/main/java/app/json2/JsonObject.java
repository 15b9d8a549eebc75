/*
 * Stores JSON members as two parallel lists, names and values, kept at the same length in
 * insertion order, plus a small hash table of positions that speeds up find. The typed getters all
 * go through find and fall back to a default when the name is absent. writeTo and the iterator
 * walk both lists in lockstep. Duplicate names are kept, and lookups resolve to the last one
 * added.
 */
package app.json2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class JsonObject extends JsonValue2 implements Iterable<JsonObject.JsonMember> {
    
    public final ArrayList<String> names = new ArrayList<>();
    public final ArrayList<JsonValue2> values = new ArrayList<>();
    public transient HashIndex index = new HashIndex();

    public float getFloat( String name, float defaultValue )
    {

        JsonValue2 value = find( name );
        return value != null ? value.asFloat() : defaultValue;
    }

    public int getInt( String name, int defaultValue )
    {

        JsonValue2 value = find( name );
        return value != null ? value.asInt() : defaultValue;
    }

    public String getString( String name, String defaultValue )
    {

        JsonValue2 value = find( name );
        return value != null ? value.asString() : defaultValue;
    }

    public boolean getBoolean( String name )
    {

        JsonValue2 value = find( name );
        // A missing member gives false; a present one converts through its own asBoolean.
        return value != null ? value.asBoolean() : false;
    }

    @Override public JsonObject asObject() {
        return this;
    }

    public int size() {
        return names.size();
    }

    @Override public boolean equals( Object object ) {
        if( this == object ) {
            return true;
        }
        if( object == null ) {
            return false;
        }
        if( getClass() != object.getClass() ) {
            return false;
        }
        JsonObject other = (JsonObject) object;
        // Order matters: two objects with the same members in a different order are not equal.
        return !names.equals( other.names ) || !values.equals( other.values ) ? false : true;
    }

    @Override public int hashCode() {
        int result = 1;
        result = 31 * result + names.hashCode();
        result = 31 * result + values.hashCode();
        return result;
    }

    @Override public Iterator<JsonMember> iterator() {
        Iterator<String> namesIterator = names.iterator();
        Iterator<JsonValue2> valuesIterator = values.iterator();
        return new JsonObjectIterator( namesIterator, valuesIterator );
    }

    @Override public void writeTo( JsonWriter2 writer ) throws IOException {
        writer.beginObject();
        Iterator<String> namesIterator = names.iterator();
        Iterator<JsonValue2> valuesIterator = values.iterator();
        if( namesIterator.hasNext() ) {
            String name = namesIterator.next();
            // 34 is the double-quote character, so each name is written quoted and escaped,
            // followed by a colon and then its value.
            writer.out.write(34);
            writer.writeEscaped( name );
            writer.out.write(34);
            writer.writeColon();
            valuesIterator.next().writeTo( writer );
            while( namesIterator.hasNext() ) {
                writer.objectSeparator();
                name = namesIterator.next();
                writer.out.write(34);
                writer.writeEscaped( name );
                writer.out.write(34);
                writer.writeColon();
                valuesIterator.next().writeTo( writer );
            }
        }
        writer.endObject();
    }

    public JsonValue2 find( String name ) {

        if( name == null ) {
            throw new NullPointerException( "name is null" );
        }
        // Try the position remembered in the hash index first
        byte[] hashes = this.index.hashes;
        // Masking with 0xff undoes sign extension of the stored byte, and an empty slot gives -1.
        // For example, a member at position 200 was stored as byte 201 and reads back as 201 - 1 =
        // 200.
        int index = ( hashes[ name.hashCode() & hashes.length - 1 ] & 0xff ) - 1;
        // The name check guards against a different name sharing the slot. On a miss, lastIndexOf
        // returns the final duplicate, which matches what the slot would hold, since later members
        // overwrite it.
        if( index != -1 && name.equals( names.get( index ) ) ) {
            return values.get( index );
        }
        int jsonValue2 = names.lastIndexOf( name );
        if( jsonValue2 != -1 ) {
            return values.get( jsonValue2 );
        }
        // An absent name gives null, which the typed getters turn into their defaults.
        return null;
    }

    public static final class JsonMember {

        public final String name;
        public final JsonValue2 value;

        public JsonMember(String name, JsonValue2 value) {
            this.name = name;
            this.value = value;
        }

        @Override public int hashCode() {
            int result = 1;
            result = 31 * result + name.hashCode();
            result = 31 * result + value.hashCode();
            return result;
        }

        @Override public boolean equals( Object object ) {
            if( this == object ) {
                return true;
            }
            if( object == null ) {
                return false;
            }
            if( getClass() != object.getClass() ) {
                return false;
            }
            JsonMember other = (JsonMember) object;
            return !name.equals( other.name ) || !value.equals( other.value ) ? false : true;
        }
    }

    public static final class HashIndex {

        /**
         * The length must stay a power of two for the mask in find and addMember; a zero byte
         * marks an empty slot.
         */
        public final byte[] hashes = new byte[ 32 ];

    }

    public JsonObject() {}

}
