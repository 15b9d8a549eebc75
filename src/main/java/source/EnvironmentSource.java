package source;

/**
 * Parameters of an environment file (its cube textures are read relative to basePath).
 */
public class EnvironmentSource<T> extends DataSource<T> {
    public EnvironmentSource() {
    }

    public EnvironmentSource(String basePath) {
        super(basePath);
    }
}
