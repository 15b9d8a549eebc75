/*
 * Declares the contract for loading, unloading, clearing and disposing assets by key. It also
 * declares two marker subinterfaces, a string constant holder, and an exception hierarchy whose
 * messages are built from the asset key's name.
 */
package asset;

import app.asset2.AssetKey;
import exception.ContextException;

public interface AssetLoader2 {

    <Handle extends AssetHandle> Handle load(AssetKey key);
    void unload(AssetKey key);
    void clear();

    void dispose();

    /**
     * Adds no members to AssetLoader2.
     */
    interface ManagedAssetManager extends AssetLoader2 {

    }

    interface LoadableAssetManager extends AssetLoader2 {

    }

    final class AssetStrings {
        public static String EMPTY = "";
    }

    /**
     * Every subclass passes AssetLoader2.class to ContextException as the context, whatever loader
     * raised it.
     */
    abstract class AssetException extends ContextException {

        public AssetException(String message, Throwable cause) {
            super(AssetLoader2.class, message, cause);
        }

        public static final class AssetNotRegisteredException extends AssetException {
            public AssetNotRegisteredException(AssetKey key, Throwable cause) {
                super("The asset \"" + key.name + "\" is not registered in this asset manager", cause);
            }
        }

        public static final class AssetLoadException extends AssetException {
            public AssetLoadException(AssetKey key, Throwable cause) {
                // The message ends with a colon so the cause can follow it.
                super("An error occured during " + key.name + " loading:", cause);
            }
        }
    }
}
