package app.cache;

import app.asset2.AssetKey;
import asset.AssetHandle;
import ecs.Component2;
import render2.Renderer;
import scene.node.Node2;

import java.util.HashMap;

/**
 * Handles the caching of different types of assets
 * and contexts
 */
public final class ResourceCache implements
    Component2
{

    //region Variables

    /** The list of all loaded assets */
    public final HashMap<AssetKey, AssetHandle> entries = new HashMap<>();

    /** The resource pipeline */
    public final ResourceModule module;

    //endregion

    //region Constructors

    /** Ctor */
    public ResourceCache(ResourceModule module) { this.module = module; }

    //endregion

    //region Functionality

    /**
     * Adds an AssetHandle entry to this cache
     * @param key The id of the asset
     * @param asset      The new asset to store
     */
    public void put (
        final AssetKey key,
        final AssetHandle asset
    ) {
        // Check if this is a renderer
        final AssetKey id;
        
        // A renderer is stored as its target node under a key with class Node2. Lookups must ask
        // for Node2 with the same name and persistence flag to hit it.
        if( asset instanceof Renderer ) {
            
            // Update the key
            id = new AssetKey(
                key.name,
                Node2.class,
                key.persistent
            );
            
            // Get the node
            final Node2 node = ( (Renderer) asset ).getTarget();
            
            // Set the asset to be a node
            entries.put(
                id,
                node
            );
        }
        
        // Otherwise store the asset as it is
        else {
            
            // Store the id
            id = new AssetKey( key );
            
            // Put the asset
            entries.put( id, asset );
        }
    }

    /**
     * Retrieves a handle
     * @param context The class the entry is requested as
     * @param key The id of the asset
     * @param <Type> The generic type of the entry
     * @return The asset
     */
    public <Type extends AssetHandle> Type get (
        Class<Type> context,
        AssetKey key
    ) {
        // Declare the result
        AssetHandle target;
        
        // Check if the key is cached
        boolean in = entries.containsKey( key );
    
        // If not cached, than load it
        if( !in ) {
            
            // Load the asset
            target = key.persistent
                ? module.sharedLoader.load( key ) // Load the persistent asset
                : module.localLoader.load( key ); // Load the local asset
    
            // Check if the asset is a node
            if (context == Node2.class && target instanceof Renderer) {
                // A loaded renderer is swapped for its target node only when Node2 is requested.
                // The result is cached under a key built from the requested class.
                target = ( (Renderer) target ).getTarget();
            }
    
            // Create the new key
            AssetKey assetKey =
                new AssetKey(
                    key.name,
                    context,
                    key.persistent
                );
    
            // Store the asset
            entries.put( assetKey, target );
        }
        
        // If the asset is in cache, then get it
        else {
    
            // Get the asset
            target = entries.get( key );
        }
    
        // Return the target that's been found
        return (Type) target;
    }

    //endregion

    //region Implemented Methods

    @Override public void activate() {}

    @Override public void deactivate() {}

    @Override public int getComponentId() { return ResourceModule.TYPE_ID; }

    /**
     * Each key is unloaded from the loader matching its persistence flag. Only values that are
     * nodes are disposed here; the rest are left to the loaders.
     */
    @Override
    public void dispose() {

        // Check the existing keys
        for( AssetKey key : entries.keySet() ) {

            // Unload the key
            if( key.persistent ) { module.sharedLoader.unload( key ); }
            else { module.localLoader.unload( key ); }
        }

        // Dispose all the assets
        for( AssetHandle value : entries.values() ) {

            // Can we dispose this value?
            if( value instanceof Node2 ) { value.dispose(); }
        }
    }

    //endregion

}
