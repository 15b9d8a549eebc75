package source;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.File;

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

    /** The binary at index i: the file its uri names in the model's folder (an asset, or a downloaded file's folder). */
    @Override
    public ByteArrayInputStream getBinary(int i) {
        String path = basePath + "/" + binaryUris.get(i);
        FileHandle file = new File(path).isAbsolute() ? Gdx.files.absolute(path) : Gdx.files.internal(path);
        return new ByteArrayInputStream(file.readBytes());
    }
}
