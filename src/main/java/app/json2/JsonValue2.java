package app.json2;

import java.io.IOException;
import java.io.StringWriter;

/**
 * A JSON value: object, array, string, number or literal. The as* conversions fail unless the
 * subclass supports them.
 */
public abstract class JsonValue2 {

    public JsonObject asObject() {
        throw new UnsupportedOperationException("Not an object: " + this);
    }

    public JsonArray asArray() {
        throw new UnsupportedOperationException("Not an array: " + this);
    }

    public int asInt() {
        throw new UnsupportedOperationException("Not a number: " + this);
    }

    public float asFloat() {
        throw new UnsupportedOperationException("Not a number: " + this);
    }

    public boolean asBoolean() {
        throw new UnsupportedOperationException("Not a boolean: " + this);
    }

    /** The text of a string, number or literal. */
    public String asString() {
        return toString();
    }

    public abstract void writeTo(JsonWriter2 writer) throws IOException;

    /** The value as JSON text. */
    @Override
    public String toString() {
        final StringWriter out = new StringWriter();
        try {
            writeTo(new JsonWriter2(out));
        } catch (IOException e) {
            // A StringWriter does not fail.
            throw new RuntimeException(e);
        }
        return out.toString();
    }
}
