package app.cache;

import asset.AssetLoader2;
import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;
import frame.FrameEvents;
import app.component.ComponentFactory2;
import util.AppUtils;

/**
 * Stores all the resources used by an application
 */
public final class ResourceModule extends Engine
{

    //region Static Variables

    /** Identifies this class to an upper module */
    public static final int TYPE_ID = EngineRegistry.register( ComponentFactory2.KIND_8 );

    /** The list of all dependencies for this module */
    public static final int[] DEPENDENCIES = new int[ 0 ];

    //endregion

    //region Constructors

    /**
     * Creates the local and shared asset managers
     */
    public ResourceModule() {

        // Create the shared loader
        this.sharedLoader =
            (AssetLoader2.ManagedAssetManager) AppUtils.createInstance( AssetLoader2.ManagedAssetManager.class );

        // Create the local loader
        this.localLoader =
            (AssetLoader2.LoadableAssetManager) AppUtils.createInstance( AssetLoader2.LoadableAssetManager.class );

        // Clear both loaders whenever an update begins
        FrameEvents.FrameStages.BEGIN_UPDATE.register(
            this::clearAll
        );
    }

    //endregion

    //region Variables

    /** Handles the loading of global content once */
    public final AssetLoader2.ManagedAssetManager sharedLoader;

    /** Handles the loading of local content multiple times */
    public final AssetLoader2.LoadableAssetManager localLoader;

    //endregion

    //region Functionality

    /**
     * Clears the entire set of all loaded assets in the world
     */
    private void clearAll() {

        // Clear the shared loader
        sharedLoader.clear();

        // Clear the local loader
        localLoader.clear();
    }

    //endregion

    //region Implemented Methods

    @Override
    public Component2 createComponent (
        final Entity entity,
        final EngineKey descriptor
    ) {

        // Each entity gets its own cache, but every cache shares this module's two loaders.
        return new ResourceCache( this );
    }

    /**
     * The loaders belong to the module, so they are disposed here and not by the caches. A cache
     * only unloads its own keys.
     */
    @Override public void dispose() {

        // Call the base-class
        super.dispose();

        // Dispose of the shared loader
        sharedLoader.dispose();

        // Dispose of the local loader
        localLoader.dispose();
    }

    /**
     * No other engine has to be present before this one.
     */
    @Override public int[] getDependencies() { return DEPENDENCIES; }

    @Override public int getComponentType() { return TYPE_ID; }

    //endregion

}
