package source;

/**
 * Parameters of a model or material file read from its own folder (its binaries as ModelData's): which binary format its
 * version selects, and whether the textures' image metadata (resolution, dpi) is read.
 */
public class BinaryData<T> extends ModelData<T> {
    /** Set from the file's version: false for 0.1, true from 2.0 on. */
    public boolean newFormat;
    public boolean loadImages = true;

    public BinaryData(String basePath) {
        super(basePath);
    }
}
