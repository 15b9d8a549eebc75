/*
 * Reads JSON text into a JsonNode tree. parse keeps only the text matched by the provider's
 * pattern, then parseNodes repeatedly calls parseToken, which reads an optional "name:" prefix
 * with readValue and then either a bracketed block via readBracketed or a plain value via
 * readValue. Each token records where the next one starts, and object and array contents stay raw
 * text until parseNodes recurses into them. unquote strips quotes and resolves escapes on names
 * and attribute values, and every scanner calls isEscaped so backslash-escaped quotes and brackets
 * are not taken as structure.
 */
package json;

import app.util.Pair2;
import util.AbstractJsonProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JsonParser {
    /**
     * Assigned in the static initializer; parse casts its pattern field to Pattern.
     */
    public static final AbstractJsonProvider patterns;

    /**
     * Counts nesting depth from the opening bracket at start, ignoring brackets inside quoted
     * strings, and returns the index after the character that follows the closing bracket together
     * with the text between the brackets. Example: input {"a":[1]},x with start 0 ends the loop at
     * 9, just past the brace at 8; the content is "a":[1] and the returned index is 10, pointing
     * at x.
     */
    public static Pair2<Integer, String> readBracketed(String input, int start, char openBracket, char closeBracket) {
        if (input.charAt(start) != openBracket) {
            throw new IllegalArgumentException("Trying to read content but first character does not match ! ");
        }
        int depth = 1;
        boolean insideQuotes = false;

        int index = start + 1;
        while (index < input.length() && depth > 0) {
            // If there is a backslash before, then we avoid this character
            if (isEscaped(input, index)) {
                index++;
                continue;
            }

            char current = input.charAt(index);
            // Escaped characters were skipped above, so only unescaped quotes toggle the string
            // state.
            if (current == '"') {
                insideQuotes = !insideQuotes;
            }

            if (insideQuotes) {
                // Skip everything that is inside a string
                index++;
                continue;
            }

            if (current == openBracket) {
                depth++;
            } else if (current == closeBracket) {
                depth--;
            }

            index++;
        }

        // Reaching the end of input with depth still above zero means the brackets are unbalanced.
        if (depth > 0)
            throw new IllegalArgumentException("Malformed json : did not find matching end character");

        if (start == index)
            return new Pair2<>(start, null);

        // index is just past the closing bracket; the content excludes both brackets
        return new Pair2<>(
                Math.min(index + 1, input.length()),
                input.substring(start + 1, index - 1)
        );
    }

    /**
     * A null return once startIndex reaches the end of input is what stops parseNodes.
     */
    public static Token parseToken(String input, int startIndex) {
        if (startIndex >= input.length()) {
            return null;
        }

        // A failed name read returns startIndex unchanged with a null name, so unnamed values such
        // as array items or a whole-document object are read from that same position.
        Pair2<Integer, String> nameResult = readValue(input, startIndex, ':', false);
        startIndex = nameResult.first;
        // The first character after the name picks the token kind: a brace or bracket starts a
        // nested block, anything else is a plain value.
        char type = input.charAt(startIndex);

        int nextTokenIndex;
        JsonType jsonType;
        String valueString;
        switch (type) {
            case '{' -> {
                jsonType = JsonType.OBJECT;
                Pair2<Integer, String> valueResult = readBracketed(input, startIndex, '{', '}');
                nextTokenIndex = valueResult.first;
                valueString = valueResult.second;
            }
            case '[' -> {
                jsonType = JsonType.ARRAY;
                Pair2<Integer, String> valueResult = readBracketed(input, startIndex, '[', ']');
                nextTokenIndex = valueResult.first;
                valueString = valueResult.second;
            }
            default -> {
                jsonType = JsonType.ATTR;
                Pair2<Integer, String> valueResult = readValue(input, startIndex, ',', true);
                nextTokenIndex = valueResult.first;
                valueString = valueResult.second;

                // readValue turns the bare literal null into a null value; such an attribute
                // yields no token and parsing moves to the next one, so null members never appear
                // in the tree.
                if (valueString == null) {
                    return parseToken(input, nextTokenIndex);
                }
            }
        }

        // Names and attribute values lose their surrounding quotes. Object and array contents are
        // kept as they are.
        return new Token(unquote(nameResult.second), jsonType, jsonType == JsonType.ATTR ? unquote(valueString) : valueString, nextTokenIndex);
    }

    /**
     * Input that is one object, e.g. {"a":1}, yields a single unnamed OBJECT node returned as is;
     * several top-level tokens are wrapped in an unnamed object, and no tokens give an attribute
     * with empty name and value.
     */
    public static JsonNode parse(String s) {
        StringBuilder builder = new StringBuilder(s.length());
        // Only the matched text is kept, concatenated in order of the matches.
        Matcher matcher = ((Pattern) patterns.pattern).matcher(s);
        while (matcher.find()) {
            builder.append(matcher.group(0));
        }
        String toJson = builder.toString();

        var children = parseNodes(toJson);
        if (children.size() == 1)
            return children.get(0);
        if (children.isEmpty())
            return new JsonNode(JsonNode.JsonNodeType.ATTRIBUTE, null, "", "");
        return new JsonNode(JsonNode.JsonNodeType.OBJECT, children, null, null);
    }

    /**
     * Each token's end is the start of the next, and nested block contents are parsed recursively,
     * so the recursion depth follows the nesting depth.
     */
    public static List<JsonNode> parseNodes(String json) {
        ArrayList<JsonNode> result = new ArrayList<>();
        int index = 0;
        while (true) {
            Token token = parseToken(json, index);
            if (token == null) {
                return result;
            }

            JsonNode node;
            switch (Token.getType(token)) {
                case ATTR -> {
                    String name = Token.getName(token);
                    String value = Token.getValue(token);
                    node = new JsonNode(JsonNode.JsonNodeType.ATTRIBUTE, null, name, value);
                }
                case ARRAY, OBJECT -> {
                    String objectName = Token.getName(token);
                    List<JsonNode> objectChildren = parseNodes(Token.getValue(token));
                    node = new JsonNode(Token.getType(token) == JsonType.ARRAY ? JsonNode.JsonNodeType.ARRAY : JsonNode.JsonNodeType.OBJECT, objectChildren, objectName, null);
                }
                default -> throw new IllegalArgumentException("Unsupported json type : " + Token.getType(token));
            }
            result.add(node);

            index = Token.getEnd(token);
        }
    }

    /**
     * Reads a name (escapingChar ':' with retryOnFail false) or a value (',' with true), returning
     * the index after the delimiter and the raw text, quotes kept. Without a delimiter a value
     * read takes the rest of the input, while a name read returns startIndex and null so the
     * caller reads the same position as a value. Example: for "a":1 a name read gives 4 and
     * "\"a\"", then a value read from 4 reaches the end and gives 5 and "1".
     */
    public static Pair2<Integer, String> readValue(String input, int startIndex, char escapingChar, boolean retryOnFail) {
        char firstChar = input.charAt(startIndex);
        if (firstChar == '"') {
            // Read ahead until we find the closing double quote
            int index = startIndex + 1;
            boolean insideQuotes = true;
            while (index < input.length() && insideQuotes) {
                if (input.charAt(index) == '"' && !isEscaped(input, index)) {
                    insideQuotes = false;
                }
                index++;
            }

            // index now sits just past the closing quote, so the delimiter must follow
            // immediately; any character in between makes a name read fail.
            boolean foundEscapingChar = index < input.length() && input.charAt(index) == escapingChar;
            Pair2<Integer, String> result;
            if (retryOnFail || foundEscapingChar) {
                // With no delimiter found, index stays at the character after the quote instead of
                // skipping one more.
                result = new Pair2<>(foundEscapingChar ? index + 1 : index, input.substring(startIndex, index));
            } else {
                result = new Pair2<>(startIndex, null);
            }
            return result;
        }

        if (firstChar == '{' || firstChar == '[') {
            // Blocks have no name to read, and as values they are handled by readBracketed.
            return new Pair2<>(startIndex, null);
        }

        // Read an unquoted value up to the delimiter
        int index = startIndex;
        boolean insideQuotes = false;
        while (index < input.length()) {
            // If there is a backslash before, then we avoid this character
            if (isEscaped(input, index)) {
                index++;
                continue;
            }

            // If it is a double-quote, then skip contents until the next double-quote
            char current = input.charAt(index);
            if (current == '"') {
                insideQuotes = !insideQuotes;
            }

            if (insideQuotes) {
                index++;
                continue;
            }

            if (current == escapingChar) {
                break;
            }

            // A name never spans a comma, so the value has no name
            if (escapingChar == ':' && current == ',') {
                index = input.length();
                break;
            }

            index++;
        }

        Pair2<Integer, String> result;
        // Stopping before the end means the delimiter was found; it is dropped from the text and
        // skipped in the returned index.
        if (index < input.length()) {
            result = new Pair2<>(index + 1, input.substring(startIndex, index));
        } else if (retryOnFail) {
            result = new Pair2<>(input.length(), input.substring(startIndex));
        } else {
            result = new Pair2<>(startIndex, null);
        }

        // The quoted branch returns earlier, so only the bare literal becomes null and a quoted
        // "null" stays a string.
        if ("null".equals(result.second)) {
            result.second = null;
        }
        return result;
    }

    /**
     * Only quoted strings longer than one character are rewritten; anything else, such as numbers
     * or true, comes back unchanged. Example: "a\"b" becomes a"b, while "a"b" contains a bare
     * quote and is returned with its quotes intact.
     */
    public static String unquote(String input) {
        if (input == null) {
            return null;
        }
        if (!input.startsWith("\"") || input.length() <= 1 || !input.endsWith("\"")) {
            return input;
        }

        boolean isEscaped = false;
        // Stays true as long as no unescaped double quote appears inside the value
        boolean unescape = true;
        StringBuilder builder = new StringBuilder(input.length());
        int length = input.length();
        char current;
        for (int i = 1; i < length - 1; i++) {
            current = input.charAt(i);
            boolean addToBuilder = true;
            if (isEscaped) {
                // Any other escaped character is kept as is
                switch (current) {
                    case 'n' -> current = '\n';
                    case 'r' -> current = '\r';
                    case 't' -> current = '\t';
                }
                isEscaped = false;
            } else {
                if (current == '\\') {
                    addToBuilder = false;
                    isEscaped = true;
                } else if (current == '"') {
                    unescape = false;
                }
            }
            if (addToBuilder) {
                builder.append(current);
            }
        }

        // When a bare quote was seen, the built text is discarded and the input returned verbatim
        // rather than half unescaped.
        if (unescape) {
            input = builder.toString();
        }
        return input;
    }

    /**
     * The character is escaped when an odd number of backslashes directly precede it, and index 0
     * is never escaped.
     */
    public static boolean isEscaped(String input, int index) {
        // Example: in a\\" the quote has two backslashes before it, an even count, so it is not
        // escaped.
        int count = 0;
        for (int i = index - 1; i >= 0 && input.charAt(i) == '\\'; i--) {
            count++;
        }
        return count % 2 == 1;
    }

    public enum JsonType {
        ATTR, ARRAY, OBJECT
    }

    /**
     * One parsed member: value is the raw inner text for arrays and objects but unquoted text for
     * attributes, and end is the index at which the following token begins.
     */
    public static final class Token {
        public final String name;
        public final JsonType type;
        public final String value;
        public final int end;

        public Token(String name, JsonType type, String value, int end) {
            this.name = name;
            this.type = type;
            this.value = value;
            this.end = end;
        }

        public static JsonType getType(Token token) {
            return token.type;
        }

        public static String getName(Token token) {
            return token.name;
        }

        public static String getValue(Token token) {
            return token.value;
        }

        public static int getEnd(Token token) {
            return token.end;
        }
    }

    static {
        patterns = new AbstractJsonProvider();
    }
}
