/*
 * Tree node produced by JsonParser: each node is an attribute holding text, an array or an object,
 * and its children are indexed by name. Typed getters read an attribute's text and parse it on
 * demand. The getChild* helpers look up the first child with a key and return null when it is
 * absent, so callers can treat missing keys as optional. getFirstChild and getValue instead throw
 * IllegalStateException when the node does not have the expected shape.
 */
package json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class JsonNode {
    public final JsonNodeType type;
    /**
     * Children grouped by name, each list in input order; array items carry a null name, so they
     * all sit under the null key, which HashMap permits.
     */
    public final HashMap<String, List<JsonNode>> children;
    public final String name;
    public final String value;

    public JsonNode(JsonNodeType type, List<JsonNode> children, String name, String value) {
        this.type = type;
        this.children = new HashMap<>();
        if (children != null) {
            for (JsonNode child : children) {
                // A repeated name appends to the existing list instead of replacing it, so
                // findChild and getFirstChild see the first occurrence.
                List<JsonNode> childList = this.children.get(child.name);
                if (childList == null) {
                    childList = new ArrayList<>();
                    this.children.put(child.name, childList);
                }
                childList.add(child);
            }
        }
        this.name = name;
        this.value = value;
    }

    public List<JsonNode> getItems() {
        if (!this.type.equals(JsonNodeType.ARRAY)) {
            throw new IllegalStateException("Trying to get \"" + this.getName() + "\" as an array, is " + this.type);
        }

        // An array with no items never gets a null-key entry, hence the empty-list fallback.
        List<JsonNode> list = this.children.get(null);
        return list == null ? Collections.emptyList() : list;
    }

    public String getValue() {
        if (this.type.equals(JsonNodeType.ATTRIBUTE)) {
            return this.value;
        }
        // Arrays and objects are built with a null value, so only attributes can answer here.
        throw new IllegalStateException("Trying to get  \"" + this.getName() + "\" as an attribute, is " + this.type);
    }

    public Boolean getBoolean() {
        String propValue = this.getValue();
        // Boolean.parseBoolean yields true only for "true" in any letter case, so text such as "1"
        // reads as false; a null value stays null.
        return propValue != null ? Boolean.parseBoolean(propValue) : null;
    }

    public Float getFloat() {
        String propValue = this.getValue();
        // Non-numeric text makes Float.parseFloat throw NumberFormatException, which is not
        // caught.
        return propValue != null ? Float.parseFloat(propValue) : null;
    }

    /**
     * Requires this node to be an array whose items are all attributes, since each item goes
     * through getValue; an item with a null value adds a null element.
     */
    public List<String> getStringList() {
        ArrayList<String> result = new ArrayList<>();
        List<JsonNode> items = this.getItems();
        int length = items.size();

        for (int i = 0; i < length; ++i) {
            JsonNode item = items.get(i);
            result.add(item.getValue());
        }

        return result;
    }

    public JsonNode getFirstChild(String name) {
        // A missing key makes get return null and the chained call throw, and an empty list fails
        // on index 0; both become IllegalStateException, unlike findChild, which returns null.
        try {
            return this.children.get(name).get(0);
        } catch (Exception e) {
            throw new IllegalStateException("Trying to get first child \"" + name + "\" on \"" + this.getName() + "\", but no first child exists", e);
        }
    }

    public List<JsonNode> getChildItems(String name) {
        JsonNode child = this.findChild(name);
        return child != null ? child.getItems() : null;
    }

    /**
     * The numeric child getters return null for a missing key and for a null value alike, but let
     * NumberFormatException escape when the text does not parse, e.g. "1.5" passed to
     * getChildInteger.
     */
    public Double getChildDouble(String key) {
        JsonNode child = findChild(key);
        if (child != null) {
            String value = child.getValue();
            return value != null ? Double.parseDouble(value) : null;
        } else
            return null;
    }

    public Float getChildFloat(String key) {
        JsonNode child = this.findChild(key);
        return child != null ? child.getFloat() : null;
    }

    public Integer getChildInteger(String key) {
        JsonNode child = this.findChild(key);
        if (child != null) {
            String value = child.getValue();
            return value != null ? Integer.parseInt(value) : null;
        }
        return null;
    }

    public Long getChildLong(String key) {
        JsonNode child = this.findChild(key);
        if (child != null) {
            String value = child.getValue();
            return value != null ? Long.parseLong(value) : null;
        }
        return null;
    }

    public String getChildValue(String key) {
        JsonNode child = this.findChild(key);
        return child != null ? child.getValue() : null;
    }

    public String getChildValueOrEmpty(String key) {
        JsonNode child = this.findChild(key);
        String value = child != null ? child.getValue() : null;
        // A missing child and a null value both become "", so callers cannot tell either apart
        // from a real empty string.
        return value == null ? "" : value;
    }

    public JsonNode findChild(String key) {
        List<JsonNode> childList = children.get(key);
        return childList != null && !childList.isEmpty() ? childList.get(0) : null;
    }

    public String getName() {
        // Array items and unnamed roots have a null name; the text "null" keeps the exception
        // messages readable.
        return this.name == null ? "null" : this.name;
    }

    public Float getChildFloatOrDefault(String key, Float defaultValue) {
        Float value = this.getChildFloat(key);
        // The default covers a missing key and a null value alike; text that does not parse still
        // throws.
        return value == null ? defaultValue : value;
    }

    public enum JsonNodeType {
        ARRAY,
        ATTRIBUTE,
        OBJECT
    }
}
