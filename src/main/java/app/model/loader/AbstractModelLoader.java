package app.model.loader;

import app.asset2.TypedAsset;
import exception.ContextException;

/**
 * First step of loading an asset: load turns the file's content into the intermediate data that
 * modelLoader then builds the asset from.
 */
public abstract class AbstractModelLoader<DataInput, InnerData, DataType, P> {

    /** Thrown when a file's content cannot be read as the expected format. */
    public static class LoadException extends ContextException {
        public LoadException(Class clazz, String message) {
            super(clazz, message);
        }

        public LoadException(Class clazz, String message, Throwable cause) {
            super(clazz, message, cause);
        }
    }

    public final ModelLoader modelLoader;

    public AbstractModelLoader(ModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }

    public abstract InnerData load(TypedAsset<DataInput> asset);
}
