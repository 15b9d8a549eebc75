package source;

import java.io.ByteArrayInputStream;
import java.util.Map;

import collection.InnerArray;

/**
 * A model read from memory: its JSON, the binaries it refers to as streams (bins first, then the
 * texture pack) and the uris the JSON gives them.
 */
public class ModelData<T> extends DataSource<T> {
    public String json;
    public ByteArrayInputStream[] streams;
    /** Index in streams of each binary, by file name. */
    public Map<String, Integer> binIndexes;
    /** Index in streams of the texture pack. */
    public int packIndex;
    /** The uri of each binary, in the order of the JSON's "binaries". */
    public InnerArray<String> binaryUris;

    public ModelData() {
    }

    public ModelData(String basePath) {
        super(basePath);
    }

    /** The stream of the binary at index i. */
    public ByteArrayInputStream getBinary(int i) {
        return streams[i];
    }
}
