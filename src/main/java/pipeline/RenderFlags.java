package pipeline;

/**
 * A render setting shared by the passes of a frame: one pass sets value, the shaders read it.
 */
public final class RenderFlags<T> {
    public T value;

    public RenderFlags(T value) {
        this.value = value;
    }
}
