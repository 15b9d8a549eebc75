package source;

/**
 * Loader parameters of an asset of type T, travelling through the asset manager with the asset.
 */
public abstract class DataSource2<T> extends DataSource {
    public DataSource2() {
    }

    public DataSource2(String basePath) {
        super(basePath);
    }
}
