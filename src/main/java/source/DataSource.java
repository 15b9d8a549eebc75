package source;

/**
 * Where an asset's files are read from: the folder its relative paths start at. The asset loaders
 * fill an empty basePath with the asset file's own folder.
 */
public class DataSource {
    public String basePath;

    public DataSource() {
    }

    public DataSource(String basePath) {
        this.basePath = basePath;
    }
}
