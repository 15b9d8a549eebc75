package source;

import java.io.InputStream;

/**
 * Parameters of a model read from a stream; without a stream the file itself is read.
 */
public class StreamSource<T> extends DataSource<T> {
    public InputStream stream;

    public StreamSource(String basePath) {
        super(basePath);
    }

    public StreamSource(String basePath, InputStream stream) {
        super(basePath);
        this.stream = stream;
    }
}
