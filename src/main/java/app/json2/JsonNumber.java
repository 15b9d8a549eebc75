/*
 * Holds a JSON number as its source text, so writing it back reproduces the digits unchanged; the
 * conversions parse that text again on each call.
 */
package app.json2;

import java.io.IOException;

/**
 * A number, kept as the text it was written with.
 */
public final class JsonNumber extends JsonValue2 {

    public final String string;

    public JsonNumber(final String string) {
        if (string == null) {
            throw new NullPointerException("string is null");
        }
        this.string = string;
    }

    @Override public int asInt() {
        try {
            // Integer.parseInt fails on text such as "-2.7", "1e3" or "3000000000". The double
            // fallback then gives -2, 1000 and Integer.MAX_VALUE, because Java's double-to-int
            // cast saturates.
            return Integer.parseInt(string, 10);
        } catch (NumberFormatException e) {
            // Written with a fraction or exponent: truncated toward zero.
            return (int) Double.parseDouble(string);
        }
    }

    @Override public float asFloat() { return Float.parseFloat(string); }

    /**
     * Equality and hashing use the text, so "1" and "1.0" are unequal.
     */
    @Override public int hashCode() { return string.hashCode(); }

    @Override public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        return string.equals(((JsonNumber) object).string);
    }

    @Override public String toString() { return string; }

    @Override public void writeTo(final JsonWriter2 writer) throws IOException { writer.out.write(string); }
}
