package source;

/**
 * Parameters of a model whose binary buffer (a .glb chunk or the first external buffer) is read
 * into data before its materials and meshes.
 */
public class BinaryChunk<T> extends DataSource<T> {
    /** Name of the model, the prefix of its unnamed nodes' ids. */
    public String name;
    public byte[] data;

    public BinaryChunk() {
    }

    public BinaryChunk(String basePath) {
        super(basePath);
    }
}
