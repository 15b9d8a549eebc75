package source;

/**
 * Where an asset's files are read from: the folder its relative paths start at. The asset loaders
 * fill an empty basePath with the asset file's own folder.
 */
public class DataSource {
    /** Empty: paths are taken as they are (the loaders then fill in the file's folder). */
    public String basePath = "";

    public DataSource() {
    }

    public DataSource(String basePath) {
        this.basePath = basePath;
    }
}
