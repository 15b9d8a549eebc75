/*
 * Parses a JSON string into a tree of JsonValue2 nodes. JsonReader2 drives callbacks on a
 * JsonBuilder, which creates arrays, objects and leaf values and hands each finished value on
 * through a single root field. The three literal constants are shared, so every parsed true, false
 * or null is the same instance.
 */
package app.json2;

import json.JsonHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;

public final class Json {

    public static final JsonLiteral NULL = new JsonLiteral( "null" );
    public static final JsonLiteral TRUE = new JsonLiteral( "true" );
    public static final JsonLiteral FALSE = new JsonLiteral( "false" );
    
    public static JsonValue2 parse( String string ) {

        if( string == null) {
            throw new NullPointerException( "string is null" );
        }

        // Create a builder
        JsonBuilder builder = new JsonBuilder();

        // Read the json
        JsonReader2 reader = new JsonReader2( builder );

        // The buffer size is the input length clamped to 10..1024: an empty string gives 10, 500
        // characters give 500, and 5000 give 1024.
        int bufferSize = Math.max( 10, Math.min( 1024, string.length() ));

        try {

            reader.read( new StringReader( string ), bufferSize );
        } catch( IOException e ) {

            // Any IOException is rethrown wrapped in an unchecked RuntimeException, so callers
            // need no throws clause.
            throw new RuntimeException( e );
        }

        return builder.root;
    }

    public static final class JsonBuilder extends JsonHandler<JsonArray, JsonObject> {

        /**
         * Holds the most recently produced value. addArrayItem and addMember consume it, so each
         * value must be reported before the add call that attaches it. After parsing, it holds the
         * top-level value.
         */
        public JsonValue2 root;

        public JsonBuilder() { super( 2 ); }

        @Override public JsonArray newArray() { return new JsonArray(); }

        @Override public JsonObject newObject() { return new JsonObject(); }

        @Override public void setArray( JsonArray array) { root = array; }

        @Override public void addArrayItem( JsonArray array ) {
            JsonValue2 value = root;
            Objects.requireNonNull( value, "value is null" );
            array.values.add( value );
        }

        @Override public void setObject( JsonObject object) { root = object; }

        @Override public void addMember( JsonObject object, String name ) {
            JsonValue2 value = root;
            Objects.requireNonNull( name, "name is null" );
            Objects.requireNonNull( value, "value is null" );
            // Remember the member's position in the hash index
            int index = object.names.size();
            byte[] hashes = object.index.hashes;
            // Subtraction binds tighter than &, so this is hashCode & 31 for the 32-byte table.
            // The slot stores index+1 so that zero means empty, and members from position 255 on
            // are stored as zero. A later colliding name overwrites the slot, which find handles
            // by falling back to a linear search.
            int slot = name.hashCode() & hashes.length - 1;
            hashes[ slot ] = index < 255 ? ( byte ) ( index + 1 ) : 0;
            object.names.add( name );
            object.values.add( value );
        }

        @Override public final void addString( String value) { root = new JsonString( value ); }

        @Override public final void addNumber( String value) { root = new JsonNumber( value ); }

        @Override public final void addBoolean(boolean value) { root = value ? TRUE : FALSE; }

        @Override public final void addNull() { root = NULL; }

    }

}
