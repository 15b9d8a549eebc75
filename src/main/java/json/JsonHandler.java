package json;

/**
 * Receives the parts of a JSON text as the reader meets them and builds values from them.
 * A = the array type built, O = the object type built.
 * Scalars and finished containers are reported once complete; an array item or object member is
 * reported after its value.
 */
public abstract class JsonHandler<A, O> {

    /** The number of container kinds the handler builds (arrays, objects). */
    public final int containerKinds;

    protected JsonHandler(final int containerKinds) {
        this.containerKinds = containerKinds;
    }

    /** An array begins. */
    public abstract A newArray();

    /** An object begins. */
    public abstract O newObject();

    /** The array is complete. */
    public abstract void setArray(A array);

    /** One item of the array has been read. */
    public abstract void addArrayItem(A array);

    /** The object is complete. */
    public abstract void setObject(O object);

    /** The value of the member name has been read. */
    public abstract void addMember(O object, String name);

    public abstract void addString(String value);

    /** value is the number's text as written. */
    public abstract void addNumber(String value);

    public abstract void addBoolean(boolean value);

    public abstract void addNull();
}
