/*
 * Builds compact JSON text in a single StringBuilder. The constructor opens an unnamed root object
 * and build closes it, so members are written between create and one call to build; a second build
 * fails because no object is left open. Depth counters track open arrays, objects and attributes,
 * and build requires them all to be zero. needsComma puts the separator before every member but
 * the first. The typed write helpers skip null values, so the key is left out entirely.
 */
package json;

import app.functional.BiConsumer;

import java.util.ArrayList;
import java.util.Collection;

public final class JsonWriter2 {
    public int arrayDepth;
    public int attributeDepth;
    public int objectDepth;
    /**
     * Set after an element completes and cleared when a container opens, so the first member of an
     * array or object gets no leading comma.
     */
    public boolean needsComma;
    public final StringBuilder builder;

    public JsonWriter2() {
        this.builder = new StringBuilder(5000);
        beginObject(null);
    }

    public void beginArray(String name) {
        if (this.needsComma) {
            this.builder.append(',');
        }
        this.needsComma = false;
        if (name != null) {
            this.builder.append(escape(name)).append(':');
        }
        this.builder.append('[');
        this.arrayDepth++;
    }

    /**
     * Unlike the container openers, this leaves needsComma unchanged; writeAttribute and
     * writeStringArray set it once the value text is appended.
     */
    public void beginAttribute(String name) {
        if (this.needsComma) {
            this.builder.append(',');
        }
        if (name != null) {
            this.builder.append(escape(name)).append(':');
        }
        this.attributeDepth++;
    }

    public void beginObject(String name) {
        if (this.needsComma) {
            this.builder.append(',');
        }
        this.needsComma = false;
        if (name != null) {
            this.builder.append(escape(name)).append(':');
        }
        this.builder.append('{');
        this.objectDepth++;
    }

    /**
     * Closes the root object opened by the constructor. Example: create, writeInteger("n", 3),
     * writeString("s", "x") and build give {"n":3,"s":"x"}.
     */
    public String build() {
        endObject();
        if (this.arrayDepth + this.attributeDepth + this.objectDepth > 0) {
            throw new IllegalStateException("Cannot create output : remaining arrays : " + this.arrayDepth + ", remaining attributes" + this.attributeDepth + ", remaining objects : " + this.objectDepth);
        }
        return this.builder.toString();
    }

    public void endArray() {
        if (this.arrayDepth > 0) {
            this.builder.append(']');
            this.arrayDepth--;
            this.needsComma = true;
            return;
        }

        throw new IllegalStateException("Trying to end an array, but no array was started");
    }

    public void endObject() {
        if (this.objectDepth > 0) {
            this.builder.append('}');
            this.objectDepth--;
            this.needsComma = true;
            return;
        }

        throw new IllegalStateException("Trying to end an object, but no object was started");
    }

    public String escape(String input) {
        if (input == null) {
            return null;
        } else {
            // Backslashes are doubled in this first pass so the escape backslashes added by the
            // second pass are not doubled again. Example: a\b" becomes "a\\b\"" once the outer
            // quotes are added.
            if (input.indexOf('\\') != -1) {
                StringBuilder often = new StringBuilder(input.length() + 2);
                int length = input.length();

                for (int i = 0; i < length; ++i) {
                    char current = input.charAt(i);
                    if (current == '\\') {
                        often.append('\\');
                    }

                    often.append(current);
                }

                input = often.toString();
            }

            StringBuilder toBuild = new StringBuilder(input.length() + 2);
            int length = input.length();

            for (int i = 0; i < length; ++i) {
                char current = input.charAt(i);
                switch (current) {
                    case '\n' -> toBuild.append('\\').append('n');
                    case '\r' -> toBuild.append('\\').append('r');
                    case '\t' -> toBuild.append('\\').append('t');
                    case '"' -> toBuild.append('\\').append('"');
                    default -> toBuild.append(current);
                }
            }

            String result = toBuild.toString();
            return new StringBuilder(result.length() + 2).append('"').append(result).append('"').toString();
        }
    }

    public void writeFloatArray(String key, Collection<Float> values) {
        ArrayList<String> strings = new ArrayList<>();
        for (Float value : values) {
            // A null element throws NullPointerException here; the numbers are written unquoted.
            strings.add(value.toString());
        }
        this.writeStringArray(key, strings);
    }

    /**
     * Each element gets its own object, so the callback writes only members and never the braces.
     */
    public <T> void writeArray(String key, Collection<T> values, BiConsumer<JsonWriter2, T> writer) {
        this.beginArray(key);
        for (T o : values) {
            this.beginObject(null);
            writer.accept(this, o);
            this.endObject();
        }
        this.endArray();
    }

    public <T> void writeObject(String key, T value, BiConsumer<JsonWriter2, T> writer) {
        this.beginObject(key);
        writer.accept(this, value);
        this.endObject();
    }

    /**
     * Strings are appended as given, neither escaped nor quoted, so each must already be JSON
     * text, such as a number or the result of escape.
     */
    public void writeStringArray(String key, Collection<String> values) {
        this.beginArray(key);
        for (String value : values) {
            this.beginAttribute(null);
            this.builder.append(value);
            if (this.attributeDepth > 0) {
                this.attributeDepth--;
                this.needsComma = true;
            } else {
                throw new IllegalStateException("Trying to end an attribute, but no attribute was started");
            }
        }
        this.endArray();
    }

    public void writeAttribute(String key, String value) {
        this.beginAttribute(key);
        // The value goes in raw; writeString escapes and quotes it first, and the number writers
        // pass toString text unquoted.
        this.builder.append(value);
        if (this.attributeDepth > 0) {
            this.attributeDepth--;
            this.needsComma = true;
            return;
        }

        throw new IllegalStateException("Trying to end an attribute, but no attribute was started");
    }

    public static JsonWriter2 create() {
        return new JsonWriter2();
    }

    public void writeFloat(String key, Float value) {
        if (value != null) {
            this.writeAttribute(key, value.toString());
        }
    }

    public void writeInteger(String key, Integer value) {
        if (value != null) {
            this.writeAttribute(key, value.toString());
        }
    }

    public void writeLong(String key, Long value) {
        if (value != null) {
            this.writeAttribute(key, value.toString());
        }
    }

    public void writeString(String key, String value) {
        if (value != null) {
            this.writeAttribute(key, escape(value));
        }
    }
}
