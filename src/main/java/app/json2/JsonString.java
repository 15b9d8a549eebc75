/*
 * Wraps a non-null Java string as a JSON string value, written quoted and escaped.
 */
package app.json2;

import java.io.IOException;

public final class JsonString extends JsonValue2 {

    public final String value;

    public JsonString( String string ) {
        if( string == null ) {
            throw new NullPointerException( "string is null" );
        }
        value = string;
    }

    @Override public float asFloat() { return Float.parseFloat( value ); }

    /**
     * Parses as a float and then truncates toward zero, so "3.9" gives 3 and "-2.5" gives -2;
     * non-numeric text throws NumberFormatException.
     */
    @Override public int asInt() { return ( int ) Float.parseFloat( value ); }

    @Override public int hashCode() {
        return value.hashCode();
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
        JsonString string = (JsonString) object;
        return value.equals( string.value );
    }

    /**
     * Returns the raw text without quotes, unlike writeTo.
     */
    @Override public String toString() {
        return value;
    }

    @Override public void writeTo( JsonWriter2 writer ) throws IOException {
        writer.out.write(34);
        writer.writeEscaped( value );
        writer.out.write(34);
    }

}
