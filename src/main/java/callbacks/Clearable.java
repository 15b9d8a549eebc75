package callbacks;

/**
 * An interface indicating the implementers can be cleared.
 * @param <Data> The type of data passed to the callbacks.
 * @param <Callable> The type of callbacks to be cleared.
 */
public interface Clearable<Data, Callable> {

    /**
     * Clears this object.
     */
    void clear();

}
