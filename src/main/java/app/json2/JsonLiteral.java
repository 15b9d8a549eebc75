/*
 * Represents the null, true and false keywords by their text, deriving the flags once and
 * comparing, hashing and writing by that text.
 */
package app.json2;

import java.io.IOException;

public final class JsonLiteral extends JsonValue2 {

    public final String text;
    public final boolean isNull;
    public final boolean isTrue;

    public JsonLiteral( String text ) {
        this.text = text;

        isNull = "null".equals( text );
        isTrue = "true".equals( text );
        "false".equals( text);
    }

    @Override public boolean asBoolean() {
        // The null literal defers to the base class conversion; any other text is true only when
        // it is exactly "true".
        if( isNull ) {
            return super.asBoolean();
        }
        return isTrue;
    }

    @Override public int hashCode() {
        return text.hashCode();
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
        JsonLiteral literal = (JsonLiteral) object;
        return text.equals( literal.text );
    }

    @Override public String toString() {
        return text;
    }

    /**
     * Writes the text raw, with no quotes or escaping.
     */
    @Override public void writeTo( JsonWriter2 writer) throws IOException { writer.out.write(text); }

}
