/*
 * Thin helpers that write single punctuation characters straight to out, plus writeEscaped for
 * string contents. Callers write the surrounding quotes themselves and decide where separators go.
 * Nothing here buffers output or tracks nesting, so well-formed output depends on the order of the
 * calls.
 */
package app.json2;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON punctuation and escaped text to out.
 */
public class JsonWriter2 {

    public final Writer out;

    public JsonWriter2(final Writer out) {
        this.out = out;
    }

    public void beginArray() throws IOException { out.write('['); }

    public void endArray() throws IOException { out.write(']'); }

    public void arraySeparator() throws IOException { out.write(','); }

    public void beginObject() throws IOException { out.write('{'); }

    public void endObject() throws IOException { out.write('}'); }

    public void writeColon() throws IOException { out.write(':'); }

    public void objectSeparator() throws IOException { out.write(','); }

    /** Writes text with quotes, backslashes and control characters escaped (no surrounding quotes). */
    public void writeEscaped(final String text) throws IOException {
        final int length = text.length();
        for (int i = 0; i < length; i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '"': out.write("\\\""); break;
                case '\\': out.write("\\\\"); break;
                case '\n': out.write("\\n"); break;
                case '\r': out.write("\\r"); break;
                case '\t': out.write("\\t"); break;
                case '\b': out.write("\\b"); break;
                case '\f': out.write("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        out.write(String.format("\\u%04x", (int) c));
                    } else {
                        out.write(c);
                    }
            }
        }
    }
}
