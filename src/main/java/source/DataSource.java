package source;

/**
 * Where an asset's files are read from: the folder its relative paths start at. The asset loaders
 * fill an empty basePath with the asset file's own folder.
 * <p>
 * Loader parameters of an asset of type T, travelling through the asset manager with the asset.
 */
public abstract class DataSource<T> {
    /** Empty: paths are taken as they are (the loaders then fill in the file's folder). */
    public String basePath = "";

    public DataSource() {
    }

    public DataSource(String basePath) {
        this.basePath = basePath;
    }
}
