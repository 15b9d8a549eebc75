package app.model.loader;

import app.asset2.TypedAsset;

/**
 * First step for assets whose content is already the loaded data (a model read earlier): the
 * content is handed on as it is.
 */
public final class StorageManager extends AbstractModelLoader {

    public StorageManager(ModelLoader loader) {
        super(loader);
    }

    @Override
    public Object load(TypedAsset typedAsset) {
        return typedAsset.content;
    }
}
