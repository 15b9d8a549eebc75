/*
 * Base for loaders that holds the material registry, the data source key and the parsed content,
 * all set once by the constructor and left public for subclasses.
 */
package gltf.loader;

import app.gltf.MaterialLoader;
import source.DataSource;

public abstract class AbstractLoader<P extends DataSource, DataContent> {

    public MaterialLoader<P, DataContent> registry;
    public P           key;
    public DataContent content;

    public AbstractLoader(MaterialLoader<P, DataContent> registry, P key, DataContent content) {
        this.registry = registry;
        this.key      = key;
        this.content  = content;
    }

}
