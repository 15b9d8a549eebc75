/*
 * Buffers the whole input into one string, then parses it by recursive descent, with index as the
 * read position. readValue dispatches on the first character, and readArray and readObject call it
 * back for each element. The handler hears about scalars through add calls. For containers it gets
 * newArray or newObject first, then addArrayItem or addMember after each element, and setArray or
 * setObject at the close. text and index are state for a single read, so a second read replaces
 * them.
 */
package app.json2;

import java.io.IOException;
import java.io.Reader;

import json.JsonHandler;

/**
 * Reads a complete JSON text and reports its parts to a JsonHandler.
 */
public final class JsonReader2 {

    /** Malformed JSON text; offset is where reading stopped. */
    public static final class ParseException extends RuntimeException {
        public final int offset;

        public ParseException(final String message, final int offset) {
            super(message + " at " + offset);
            this.offset = offset;
        }
    }

    @SuppressWarnings("rawtypes")
    public final JsonHandler handler;
    private String text;
    /**
     * This is the position of the next unread character; every error reports it, or the position
     * just before it, as the offset.
     */
    private int index;

    public JsonReader2(final JsonHandler<?, ?> handler) {
        this.handler = handler;
    }

    /** Reads all of reader, bufferSize characters at a time, then parses it. */
    public void read(final Reader reader, final int bufferSize) throws IOException {
        final StringBuilder content = new StringBuilder();
        final char[] buffer = new char[bufferSize];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            content.append(buffer, 0, count);
        }
        text = content.toString();
        index = 0;
        // Whitespace is allowed around the single top-level value, but anything after it is
        // rejected; for example, "1 2" fails at offset 2.
        skipWhiteSpace();
        readValue();
        skipWhiteSpace();
        if (index < text.length()) {
            throw new ParseException("Unexpected character", index);
        }
    }

    @SuppressWarnings("unchecked")
    private void readValue() {
        // Empty or whitespace-only input ends up here, with the offset at the end of the text.
        if (index >= text.length()) {
            throw new ParseException("Unexpected end of input", index);
        }
        final char c = text.charAt(index);
        switch (c) {
            // The literal must match in full: "nul" fails with "Expected 'null'".
            case 'n': readLiteral("null"); handler.addNull(); break;
            case 't': readLiteral("true"); handler.addBoolean(true); break;
            case 'f': readLiteral("false"); handler.addBoolean(false); break;
            case '"': handler.addString(readString()); break;
            case '[': readArray(); break;
            case '{': readObject(); break;
            default:
                // A number must start with a minus sign or a digit, so "+1" and ".5" are rejected
                // as "Expected value".
                if (c == '-' || (c >= '0' && c <= '9')) {
                    handler.addNumber(readNumber());
                } else {
                    throw new ParseException("Expected value", index);
                }
        }
    }

    @SuppressWarnings("unchecked")
    private void readArray() {
        final Object array = handler.newArray();
        index++;
        skipWhiteSpace();
        // An empty array goes straight to setArray, with no addArrayItem call.
        if (peek() == ']') {
            index++;
            handler.setArray(array);
            return;
        }
        while (true) {
            skipWhiteSpace();
            readValue();
            // readValue has already reported the element, so addArrayItem follows the element's
            // own handler call.
            handler.addArrayItem(array);
            skipWhiteSpace();
            // peek returns '\0' past the end, so truncated input fails here. For "[1", index is 2
            // after the value, so the error reads "Expected ',' or ']'" at offset 2.
            final char c = peek();
            index++;
            if (c == ']') {
                break;
            }
            if (c != ',') {
                throw new ParseException("Expected ',' or ']'", index - 1);
            }
        }
        handler.setArray(array);
    }

    @SuppressWarnings("unchecked")
    private void readObject() {
        final Object object = handler.newObject();
        index++;
        skipWhiteSpace();
        if (peek() == '}') {
            index++;
            handler.setObject(object);
            return;
        }
        while (true) {
            skipWhiteSpace();
            // Member names must be strings. A trailing comma such as {"a":1,} fails here, because
            // '}' is not '"'.
            if (peek() != '"') {
                throw new ParseException("Expected name", index);
            }
            final String name = readString();
            skipWhiteSpace();
            if (peek() != ':') {
                throw new ParseException("Expected ':'", index);
            }
            index++;
            skipWhiteSpace();
            readValue();
            // As with arrays, the value is reported before addMember ties it to the name.
            handler.addMember(object, name);
            skipWhiteSpace();
            final char c = peek();
            index++;
            if (c == '}') {
                break;
            }
            if (c != ',') {
                throw new ParseException("Expected ',' or '}'", index - 1);
            }
        }
        handler.setObject(object);
    }

    private void readLiteral(final String literal) {
        // This compares against the text starting at index, without copying a substring.
        if (!text.startsWith(literal, index)) {
            throw new ParseException("Expected '" + literal + "'", index);
        }
        index += literal.length();
    }

    private String readString() {
        index++;
        final StringBuilder value = new StringBuilder();
        while (true) {
            if (index >= text.length()) {
                throw new ParseException("Unterminated string", index);
            }
            final char c = text.charAt(index++);
            if (c == '"') {
                return value.toString();
            }
            if (c != '\\') {
                // Raw characters below 0x20 must be escaped inside a string; a literal newline
                // fails here.
                if (c < 0x20) {
                    throw new ParseException("Control character in string", index - 1);
                }
                value.append(c);
                continue;
            }
            if (index >= text.length()) {
                throw new ParseException("Unterminated string", index);
            }
            final char escaped = text.charAt(index++);
            switch (escaped) {
                case '"': case '/': case '\\': value.append(escaped); break;
                case 'b': value.append('\b'); break;
                case 'f': value.append('\f'); break;
                case 'n': value.append('\n'); break;
                case 'r': value.append('\r'); break;
                case 't': value.append('\t'); break;
                case 'u':
                    if (index + 4 > text.length()) {
                        throw new ParseException("Bad unicode escape", index);
                    }
                    try {
                        value.append((char) Integer.parseInt(text.substring(index, index + 4), 16));
                    } catch (NumberFormatException e) {
                        throw new ParseException("Bad unicode escape", index);
                    }
                    index += 4;
                    break;
                default:
                    throw new ParseException("Bad escape", index - 1);
            }
        }
    }

    private String readNumber() {
        final int start = index;
        if (peek() == '-') {
            index++;
        }
        if (!readDigits()) {
            throw new ParseException("Expected digit", index);
        }
        if (peek() == '.') {
            index++;
            // A dot must be followed by at least one digit, so "1." fails. The same rule applies
            // to an exponent, so "1e" fails.
            if (!readDigits()) {
                throw new ParseException("Expected digit", index);
            }
        }
        if (peek() == 'e' || peek() == 'E') {
            index++;
            if (peek() == '+' || peek() == '-') {
                index++;
            }
            if (!readDigits()) {
                throw new ParseException("Expected digit", index);
            }
        }
        // The raw text is returned unconverted; the handler decides how to store it.
        return text.substring(start, index);
    }

    private boolean readDigits() {
        final int start = index;
        while (index < text.length() && text.charAt(index) >= '0' && text.charAt(index) <= '9') {
            index++;
        }
        return index > start;
    }

    /**
     * '\0' stands for end of input, so callers can compare against expected characters without
     * checking the length first.
     */
    private char peek() {
        return index < text.length() ? text.charAt(index) : '\0';
    }

    private void skipWhiteSpace() {
        while (index < text.length()) {
            final char c = text.charAt(index);
            // Only space, tab, newline and carriage return count as whitespace.
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                return;
            }
            index++;
        }
    }
}
